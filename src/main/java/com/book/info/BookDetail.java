/*
 * The server fields default to empty strings and zero. content and data start null and remain so
 * until the book's text or bytes are loaded.
 */
package com.book.info;

/** A book's details as the server sends them in reply 8537, and its content once loaded. */
public class BookDetail {
	public String account = "";
	public String nickName = "";
	public String headUrl = "";
	public long bookId;
	public String bookName = "";
	public byte state;
	public byte category;
	public String cover = "";
	public String intro = "";
	public String tag = "";
	public String style = "";
	public int wordCount;
	public int version;
	public byte vip;
	public int readCount;
	public int likeCount;
	public int flowerCount;
	public int replyCount;
	public int collectCount;
	public byte finished;
	public int createTime;
	public int updateTime;
	public long price;
	public long cryptoId;
	public byte compress;
	public String music = "";
	public byte shared;

	public String cryptoKey = "";
	public String content = null;
	public byte[] data = null;

	/**
	 * Leaves out content, data and cryptoKey, so logging a detail prints neither the book text nor
	 * the key.
	 */
	@Override
	public String toString() {
		return "BookDetail{bookId=" + bookId + ", bookName=" + bookName + ", account=" + account + ", version=" + version
				+ ", style=" + style + ", cryptoId=" + cryptoId + ", compress=" + compress + ", shared=" + shared + "}";
	}
}
