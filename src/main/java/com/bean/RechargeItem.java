/*
 * Plain record of three numeric fields, all zero until filled.
 */
package com.bean;

/** One recharge order of the account (8961): when, its state (1 paid, 2 cancelled, else failed), coins. */
public class RechargeItem {
	/** seconds */
	public long time;
	public int status;
	public long amount;
}
