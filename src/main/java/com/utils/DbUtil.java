package com.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.BookDb;
import com.db.BookRecord;

/**
 * Reading records in the book database. A book keeps one record per branch version and read type; the
 * branch table says which version is the current one.
 */
public class DbUtil {

	private static final String RECORD_KEY = "account = ? AND bookid = ? AND version = ? AND type = ?";

	private static String[] key(String account, long bookId, int version, int type) {
		return new String[] { account == null ? "" : account, String.valueOf(bookId), String.valueOf(version), String.valueOf(type) };
	}

	/** Opens the database for the account that just signed in. */
	public static void init(String account) {
		saveUser(account);
	}

	public static void saveUser(String account) {
		ContentValues values = new ContentValues();
		values.put("account", account == null ? "" : account);
		values.put("login_time", System.currentTimeMillis());
		BookDb.get().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The current branch version of a book's record (0 when none was saved). */
	public static int getBookVersion(String account, long bookId, int type) {
		Cursor c = BookDb.get().query("branch", new String[] { "version" }, "account = ? AND bookid = ? AND type = ?",
				new String[] { account == null ? "" : account, String.valueOf(bookId), String.valueOf(type) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public static void saveVersion(String account, long bookId, int version, int type) {
		ContentValues values = new ContentValues();
		values.put("account", account == null ? "" : account);
		values.put("bookid", bookId);
		values.put("type", type);
		values.put("version", version);
		BookDb.get().insertWithOnConflict("branch", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static BookRecord getRecord(String account, long bookId, int version, int type) {
		Cursor c = BookDb.get().query("record", new String[] { "account", "bookid", "version", "type", "path", "current",
				"chapter", "lasttime", "read_flag" }, RECORD_KEY, key(account, bookId, version, type), null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BookRecord record = new BookRecord();
			record.account = c.getString(0);
			record.bookid = c.getLong(1);
			record.version = c.getInt(2);
			record.type = c.getInt(3);
			record.path = c.getString(4);
			record.current = c.getInt(5);
			record.chapter = c.getInt(6);
			record.lasttime = c.getLong(7);
			record.read_flag = c.getString(8);
			return record;
		} finally {
			c.close();
		}
	}

	/** Makes {@code version} the book's current branch and gives it an empty record if it has none. */
	public static void initRecord(String account, long bookId, int version, int type) {
		saveVersion(account, bookId, version, type);
		ContentValues values = new ContentValues();
		values.put("account", account == null ? "" : account);
		values.put("bookid", bookId);
		values.put("version", version);
		values.put("type", type);
		values.put("path", "[]");
		values.put("current", 0);
		values.put("chapter", 0);
		values.put("lasttime", 0L);
		values.put("read_flag", "");
		BookDb.get().insertWithOnConflict("record", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public static void saveRecord(String account, long bookId, int version, String path, int current, long lasttime,
			int type, String readFlag) {
		initRecord(account, bookId, version, type);
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("current", current);
		values.put("lasttime", lasttime);
		values.put("read_flag", readFlag);
		update(values, account, bookId, version, type);
	}

	public static void updateLastTime(String account, long bookId, int version, long lasttime, int type) {
		ContentValues values = new ContentValues();
		values.put("lasttime", lasttime);
		update(values, account, bookId, version, type);
	}

	public static void savePath(String account, long bookId, int version, String path, int type) {
		initRecord(account, bookId, version, type);
		ContentValues values = new ContentValues();
		values.put("path", path);
		update(values, account, bookId, version, type);
	}

	public static void saveProgress(String account, long bookId, int version, int current, int chapter, int type,
			String readFlag) {
		initRecord(account, bookId, version, type);
		ContentValues values = new ContentValues();
		values.put("current", current);
		values.put("chapter", chapter);
		values.put("read_flag", readFlag);
		update(values, account, bookId, version, type);
	}

	public static void saveSelectedPath(String account, long bookId, int version, String path, int selectedIndex, int type) {
		initRecord(account, bookId, version, type);
		ContentValues values = new ContentValues();
		values.put("selected_path", path);
		values.put("selected_index", selectedIndex);
		update(values, account, bookId, version, type);
	}

	private static void update(ContentValues values, String account, long bookId, int version, int type) {
		BookDb.get().update("record", values, RECORD_KEY, key(account, bookId, version, type));
	}
}
