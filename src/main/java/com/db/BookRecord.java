/*
 * Plain record with public fields and a few getters but no setters, so writers assign the fields
 * directly.
 */
package com.db;

/** One saved reading record of a book: its path of choices, current item and read flags. */
public class BookRecord {

	public String account;
	public long bookid;
	public int version;
	public int type;
	public String path;
	public int current;
	public int chapter;
	public long lasttime;
	public String read_flag;

	public long getBookid() {
		return bookid;
	}

	public int getCurrent() {
		return current;
	}

	public String getPath() {
		return path;
	}

	public String getRead_flag() {
		return read_flag;
	}
}
