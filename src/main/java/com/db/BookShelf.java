/*
 * Mutable shelf entry with private fields behind getters and setters. account starts as an empty
 * string, the other strings null and the numbers zero. update passes the whole object to
 * BookShelfManager's update.
 */
package com.db;

/** A book on the shelf: state 1 = in the account's collection on the server, 0 = on this device only. */
public class BookShelf {
	private String account = "";
	/**
	 * book_id is an int, so callers holding a long book id must narrow it.
	 */
	private int book_id;
	private int state;
	private String bookName;
	private String bookCover;
	private String book_account;
	private long book_cryptoid;
	private int book_compress;
	private int chapter;
	private int isUpdate;
	private int vest;
	private String modifyTime;
	/**
	 * Set separately from the string modifyTime; nothing here keeps the two in step.
	 */
	private long lastModifyTime;
	private int select_status;
	private boolean editable;

	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public int getBook_id() { return book_id; }
	public void setBook_id(int book_id) { this.book_id = book_id; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getBookName() { return bookName; }
	public void setBookName(String bookName) { this.bookName = bookName; }
	public String getBookCover() { return bookCover; }
	public void setBookCover(String bookCover) { this.bookCover = bookCover; }
	public String getBook_account() { return book_account; }
	public void setBook_account(String book_account) { this.book_account = book_account; }
	public long getBook_cryptoid() { return book_cryptoid; }
	public void setBook_cryptoid(long book_cryptoid) { this.book_cryptoid = book_cryptoid; }
	public int getBook_compress() { return book_compress; }
	public void setBook_compress(int book_compress) { this.book_compress = book_compress; }
	public int getChapter() { return chapter; }
	public void setChapter(int chapter) { this.chapter = chapter; }
	public int getIsUpdate() { return isUpdate; }
	public void setIsUpdate(int isUpdate) { this.isUpdate = isUpdate; }
	public int getVest() { return vest; }
	public void setVest(int vest) { this.vest = vest; }
	public String getModifyTime() { return modifyTime; }
	public void setModifyTime(String modifyTime) { this.modifyTime = modifyTime; }
	public long getLastModifyTime() { return lastModifyTime; }
	public void setLastModifyTime(long lastModifyTime) { this.lastModifyTime = lastModifyTime; }
	public int getSelect_status() { return select_status; }
	public void setSelect_status(int select_status) { this.select_status = select_status; }
	public boolean isEditable() { return editable; }
	public void setEditable(boolean editable) { this.editable = editable; }

	/** Saves this entry's changed fields. */
	public void update() {
		BookShelfManager.getInstance().update(this);
	}
}
