/*
 * Plain holder of a saved position; path stays null until it is set.
 */
package com.book.data;

import java.util.List;

/** The reader's saved place in a book: the chosen path and the current item. */
public class BookRecordData {

	public String account;
	public long bookId;
	public long lastTime;
	public List<Integer> path;
	public int currentItem;
	public int version;
}
