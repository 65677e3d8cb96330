/*
 * Singleton over the read_count table of the database from DbUtil.getDb. getCount queries one row
 * by account and book id; setCount writes one row, replacing on conflict.
 */
package com.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.utils.DbUtil;

/** How often each book was read, per account. */
public class BookReadCountManager {

	private static BookReadCountManager instance = null;

	public static synchronized BookReadCountManager getInstance() {
		if (instance == null) {
			instance = new BookReadCountManager();
		}
		return instance;
	}

	public int getCount(String account, long bookId) {
		// A null account is stored and looked up as an empty string in both methods, so the two
		// agree.
		Cursor c = DbUtil.getDb().query("read_count", new String[] { "count" }, "account = ? AND bookid = ?",
				new String[] { account == null ? "" : account, String.valueOf(bookId) }, null, null, null);
		try {
			// No row gives 0. The cursor is closed in finally even if reading throws.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void setCount(String account, long bookId, int count) {
		ContentValues values = new ContentValues();
		values.put("account", account == null ? "" : account);
		values.put("bookid", bookId);
		values.put("count", count);
		// With CONFLICT_REPLACE, a row that clashes with a unique constraint is deleted and the
		// new one inserted.
		DbUtil.getDb().insertWithOnConflict("read_count", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** A user logged in: opens the table of the account's read counts (kept by account). */
	public void load(String account) {
		// Only calls DbUtil.getDb; no rows are read.
		DbUtil.getDb();
	}
}
