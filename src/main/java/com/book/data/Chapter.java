/*
 * Plain holder of one chapter; the numeric fields default to zero and name to null.
 */
package com.book.data;

/** A chapter of a book, with its price and purchase state when it is sold by chapter. */
public class Chapter {

	public int id;
	public int index;
	public String name;
	public int price;
	public int buyStatus;
	public int chargeFlag;
	public int chargeMode;
}
