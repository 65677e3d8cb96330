/*
 * Mutable model of one item. deepCopy gives a copy whose arrays are separate, so editing one
 * copy's selects does not show in the other.
 */
package com.book.data;

/** One item of a book as the reader walks it: the item's text joined with its action and chapter. */
public class BookItem implements Cloneable {

	public int index;
	public int chapter;
	public int itemType;
	public boolean bAction = false;
	public int actionType = -1;
	public int next;
	public int mcontinue;
	public int jump;
	public int[] selects;
	public String[] selectsOptionName;
	public String context;
	public int chapterIndex;
	public String chapterName;
	/** 1 text, 2 option set, 3 locked, 4 end, 100 continue row. */
	public int showState;
	public int option = -1;
	public int extra;
	public boolean itemSelectState = false;
	public boolean isShowChapter = false;
	public boolean isClentItem = false;

	/**
	 * Object.clone copies fields shallowly, so both arrays are cloned again. Strings are shared,
	 * which is harmless because they are immutable. The class implements Cloneable, so the
	 * exception never arises here, but callers must still handle it.
	 */
	public BookItem deepCopy() throws CloneNotSupportedException {
		BookItem copy = (BookItem) clone();
		if (selects != null)
			copy.selects = selects.clone();
		if (selectsOptionName != null)
			copy.selectsOptionName = selectsOptionName.clone();
		return copy;
	}
}
