/*
 * Plain holder of one parsed item; extend may stay null.
 */
package com.book.data;

/** An item element of the book XML. */
public class Item {

	public int index;
	public int chapter;
	public int itemType;
	public String context;
	public String extend;
}
