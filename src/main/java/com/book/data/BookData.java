/*
 * The parsed book is held as three maps keyed by integer index: items, actions and chapters.
 * currentItem starts at -1 until something sets it.
 */
package com.book.data;

import java.util.HashMap;
import java.util.Map;

/** The parsed book XML. */
public class BookData {

	public long bookId;
	public String name;
	public String path;
	public int currentItem = -1;
	public int version;
	public int status;
	public boolean finished;
	public Map<Integer, Item> items = new HashMap<Integer, Item>();
	public Map<Integer, Action> actions = new HashMap<Integer, Action>();
	public Map<Integer, Chapter> chapters = new HashMap<Integer, Chapter>();
}
