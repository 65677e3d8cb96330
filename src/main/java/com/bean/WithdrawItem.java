/*
 * Plain record; status is text here, unlike the int states of the other records.
 */
package com.bean;

/** One withdrawal request (8981): amount, its state, when. */
public class WithdrawItem {
	public long amount;
	public String status = "";
	/** seconds */
	public long time;
}
