package com.bean;

/** One withdrawal request (8981) as the screen reads it, and the row fields its adapter shows. */
public class WithdrawItem {
	public byte withdrawResult;
	public long withdrawId;
	public long withdrawReCode;
	public long amount;
	public String status = "";
	/** seconds */
	public long time;
}
