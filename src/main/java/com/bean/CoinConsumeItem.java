/*
 * Plain record filled field by field. type is a byte code, and startChapter and endChapter stay
 * zero unless something assigns them.
 */
package com.bean;

/** One coin spending record (8967): flowers (type 0), tickets (1), chapters (2) or a whole book (3). */
public class CoinConsumeItem {
	public byte type;
	public long recordId;
	public long coins;
	public String bookName = "";
	public int count;
	public int status;
	public long balance;
	/** seconds */
	public long time;
	/** chapter range of a type 2 record; the 8967 reply does not carry it */
	public int startChapter;
	public int endChapter;
}
