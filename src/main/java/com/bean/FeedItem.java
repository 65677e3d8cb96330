/*
 * Plain record; strings default to empty, and amount and time to zero.
 */
package com.bean;

/** One earning of the account (8979): who tipped, how much, when. */
public class FeedItem {
	public String userId = "";
	public String title = "";
	public long amount;
	/** seconds */
	public long time;
}
