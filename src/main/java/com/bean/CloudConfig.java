/*
 * Plain holder: reward amounts as longs, and for each reward a count and a set value as ints, all
 * zero by default.
 */
package com.bean;

/** A server activity's settings (8517, key "share_reward"): rewards and how often they were taken. */
public class CloudConfig {
	public long money;
	public long flower;
	public long ticket;
	public int moneycount;
	public int setmoney;
	public int flowercount;
	public int setflower;
	public int ticketcount;
	public int setticket;
}
