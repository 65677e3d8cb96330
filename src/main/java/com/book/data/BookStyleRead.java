/*
 * One shared style object, created lazily by getInstance. Its paths and colours stay null, and
 * styleLoaded false, until something fills them.
 */
package com.book.data;

/** The downloaded reading style of the open book: image paths and colours, and whether it is loaded. */
public class BookStyleRead {

	private static BookStyleRead instance = null;

	/**
	 * Every caller gets the same instance, so loading another style overwrites the previous one's
	 * values.
	 */
	public static BookStyleRead getInstance() {
		if (instance == null)
			instance = new BookStyleRead();
		return instance;
	}

	/**
	 * Check this before relying on the paths, which start null.
	 */
	public boolean styleLoaded = false;

	public String bgPath;
	public String foregroundPath;
	public boolean hasForeground = false;
	public String textBgPath;
	public String buttonNormalPath;
	public String buttonHoverPath;
	public String buttonDisabledPath;
	public String altButtonNormalPath;
	public String altButtonHoverPath;
	public String altButtonDisabledPath;
	public String maskPath;
	public String restartPath;
	public String chapterTitleLeftPath;
	public String chapterTitleRightPath;
	public String textColor;
	public String chapterColor;
	public int chapterWidth;
	public int chapterHeight;
	public String buttonTextColor;
	public String endTextColor;
}
