/*
 * Plain record; title defaults to an empty string and the numbers to zero.
 */
package com.bean;

/** One flower tip the account gave (8969): the tipped work, when, how many flowers. */
public class DashangConsumeItem {
	public String title = "";
	/** seconds */
	public long time;
	public long amount;
}
