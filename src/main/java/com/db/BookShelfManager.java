/*
 * Reads and writes rows of the shelf table through DbUtil.getDb(), one row per account, book id
 * and state. Every method turns a null account into "", so the device's own shelf and a null
 * account share the same rows, and that triple is the key for lookups, updates and removal.
 * addBook builds its row from a BookShelf, and the second addBook fills a BookShelf and stamps its
 * modify time. getBooks turns rows back into BookShelf objects, and update, updateReadTime and
 * removeBook change or delete the row found by the same triple.
 */
package com.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.utils.DbUtil;

/** The shelf table of the book database. */
public class BookShelfManager {

	/**
	 * Created lazily by getInstance. The class holds no other state, so every caller shares the
	 * database handle that DbUtil gives out.
	 */
	private static BookShelfManager instance = null;

	public static synchronized BookShelfManager getInstance() {
		if (instance == null) {
			instance = new BookShelfManager();
		}
		return instance;
	}

	/** True when the book is on the account's shelf in that state. */
	public boolean isInShelf(String account, int bookId, int state) {
		// Only book_id is fetched because only the presence of a row matters; bookId and state are
		// bound as text arguments.
		Cursor c = DbUtil.getDb().query("shelf", new String[] { "book_id" }, "account = ? AND book_id = ? AND state = ?",
				new String[] { account == null ? "" : account, String.valueOf(bookId), String.valueOf(state) }, null, null, null);
		try {
			// moveToFirst is true when at least one row matched. The finally block closes the
			// cursor on every path, including a thrown exception.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** True when the book is on this device's own shelf (no account). */
	public boolean isInLocalShelf(int bookId, int state) {
		return isInShelf("", bookId, state);
	}

	/** Puts the book on the shelf; 1 when it was added, -1 when it was there already. */
	public long addBook(BookShelf shelf) {
		ContentValues values = new ContentValues();
		values.put("account", shelf.getAccount() == null ? "" : shelf.getAccount());
		values.put("book_id", shelf.getBook_id());
		values.put("state", shelf.getState());
		values.put("book_name", shelf.getBookName());
		values.put("book_cover", shelf.getBookCover());
		values.put("book_account", shelf.getBook_account());
		values.put("book_cryptoid", shelf.getBook_cryptoid());
		values.put("book_compress", shelf.getBook_compress());
		values.put("chapter", shelf.getChapter());
		values.put("is_update", shelf.getIsUpdate());
		values.put("vest", shelf.getVest());
		values.put("modify_time", shelf.getModifyTime());
		values.put("last_modify_time", shelf.getLastModifyTime());
		values.put("select_status", shelf.getSelect_status());
		// The row id from SQLite is collapsed to 1, so callers learn only whether
		// insertWithOnConflict reported -1. With CONFLICT_IGNORE, a row that breaks a table
		// constraint is skipped instead of replacing the stored one.
		return DbUtil.getDb().insertWithOnConflict("shelf", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1 ? -1 : 1;
	}

	public long addBook(String account, int bookId, String bookName, String bookCover, int state, String bookAccount,
			long cryptoId, int compress, int chapter) {
		BookShelf shelf = new BookShelf();
		shelf.setAccount(account);
		shelf.setBook_id(bookId);
		shelf.setBookName(bookName);
		shelf.setBookCover(bookCover);
		shelf.setState(state);
		shelf.setBook_account(bookAccount);
		shelf.setBook_cryptoid(cryptoId);
		shelf.setBook_compress(compress);
		shelf.setChapter(chapter);
		// The modify time is System.currentTimeMillis() stored as a decimal string. is_update,
		// vest, last_modify_time and select_status keep whatever a new BookShelf holds.
		shelf.setModifyTime(String.valueOf(System.currentTimeMillis()));
		return addBook(shelf);
	}

	/** The book was opened again: its shelf entry moves up (modify time now). */
	public void updateReadTime(String account, int bookId, int state) {
		ContentValues values = new ContentValues();
		values.put("modify_time", String.valueOf(System.currentTimeMillis()));
		// Only modify_time changes. If no row has this account, book and state, nothing is touched
		// and no row is created.
		DbUtil.getDb().update("shelf", values, "account = ? AND book_id = ? AND state = ?",
				new String[] { account == null ? "" : account, String.valueOf(bookId), String.valueOf(state) });
	}

	/**
	 * Writes only select_status, is_update and chapter, located by the key triple; the other
	 * columns are left as stored.
	 */
	void update(BookShelf shelf) {
		ContentValues values = new ContentValues();
		values.put("select_status", shelf.getSelect_status());
		values.put("is_update", shelf.getIsUpdate());
		values.put("chapter", shelf.getChapter());
		DbUtil.getDb().update("shelf", values, "account = ? AND book_id = ? AND state = ?", new String[] {
				shelf.getAccount() == null ? "" : shelf.getAccount(), String.valueOf(shelf.getBook_id()), String.valueOf(shelf.getState()) });
	}

	/** The account's shelf in that state, newest first (for the bookshelf tab). */
	public java.util.List<BookShelf> getBooks(String account, int state) {
		java.util.List<BookShelf> list = new java.util.ArrayList<BookShelf>();
		Cursor c = DbUtil.getDb().query("shelf", null, "account = ? AND state = ?",
				new String[] { account == null ? "" : account, String.valueOf(state) }, null, null, "rowid DESC");
		try {
			while (c.moveToNext()) {
				BookShelf shelf = new BookShelf();
				shelf.setAccount(c.getString(c.getColumnIndex("account")));
				shelf.setBook_id(c.getInt(c.getColumnIndex("book_id")));
				// State comes from the argument, which equals the column because the query filters
				// on it. modify_time, vest and last_modify_time are not read back.
				shelf.setState(state);
				shelf.setBookName(c.getString(c.getColumnIndex("book_name")));
				shelf.setBookCover(c.getString(c.getColumnIndex("book_cover")));
				shelf.setBook_account(c.getString(c.getColumnIndex("book_account")));
				shelf.setBook_cryptoid(c.getLong(c.getColumnIndex("book_cryptoid")));
				shelf.setBook_compress(c.getInt(c.getColumnIndex("book_compress")));
				shelf.setChapter(c.getInt(c.getColumnIndex("chapter")));
				shelf.setIsUpdate(c.getInt(c.getColumnIndex("is_update")));
				shelf.setSelect_status(c.getInt(c.getColumnIndex("select_status")));
				list.add(shelf);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Takes the book off the shelf (for the bookshelf tab's delete). */
	public void removeBook(BookShelf shelf) {
		// Deletes by the same key triple; if no row matches, nothing happens.
		DbUtil.getDb().delete("shelf", "account = ? AND book_id = ? AND state = ?", new String[] {
				shelf.getAccount() == null ? "" : shelf.getAccount(), String.valueOf(shelf.getBook_id()), String.valueOf(shelf.getState()) });
	}
}
