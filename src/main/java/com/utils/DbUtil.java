/*
 * Keeps reading progress in a single SQLite database, shucheng.db, which getDb opens lazily.
 * book_record holds one record per account, book, branch version and read type, and book_version
 * remembers which branch version is current for an account, book and type. Every save method goes
 * through update, which tries an UPDATE on the four-column key and inserts a row when none
 * matched, so callers never have to create a record first. initRecord records the current version
 * and guarantees that its row exists.
 */
package com.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.MyApplication;
import com.db.BookRecord;

/**
 * The app's local database: reading records per account, book, branch version and read type, and
 * the current branch version of each book.
 */
public class DbUtil {

	/**
	 * Created by getDb, and replaced whenever MyApplication.getInstance() returns a different
	 * object than helperApp.
	 */
	private static SQLiteOpenHelper helper;
	/** The application the helper was opened for (a new one, as in each test, opens its own database). */
	private static MyApplication helperApp;

	/**
	 * Synchronized so that two threads asking at once share one helper; every public method calls
	 * it, so none of them needs an already opened database.
	 */
	public static synchronized SQLiteDatabase getDb() {
		if (helper == null || helperApp != MyApplication.getInstance()) {
			helperApp = MyApplication.getInstance();
			// Schema version 1: onCreate runs only when the file does not exist yet, and onUpgrade
			// is empty, so a column added to these CREATE statements reaches only freshly created
			// databases.
			helper = new SQLiteOpenHelper(helperApp, "shucheng.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// The primary keys decide what counts as the same record: book_record has one
					// row per account, bookid, version and type, and book_version one per account,
					// bookid and type. The shelf and read_count tables are created here, but none
					// of this class's methods touch them.
					db.execSQL("CREATE TABLE IF NOT EXISTS book_record (account TEXT, bookid INTEGER, version INTEGER, type INTEGER, path TEXT, current INTEGER, chapter INTEGER, lasttime INTEGER, read_flag TEXT, PRIMARY KEY (account, bookid, version, type))");
					db.execSQL("CREATE TABLE IF NOT EXISTS book_version (account TEXT, bookid INTEGER, type INTEGER, version INTEGER, PRIMARY KEY (account, bookid, type))");
					db.execSQL("CREATE TABLE IF NOT EXISTS shelf (account TEXT NOT NULL, book_id INTEGER NOT NULL, state INTEGER NOT NULL, book_name TEXT, book_cover TEXT, book_account TEXT, book_cryptoid INTEGER, book_compress INTEGER, chapter INTEGER, is_update INTEGER, vest INTEGER, modify_time TEXT, last_modify_time INTEGER, select_status INTEGER, PRIMARY KEY (account, book_id, state))");
					db.execSQL("CREATE TABLE IF NOT EXISTS read_count (account TEXT NOT NULL, bookid INTEGER NOT NULL, count INTEGER, PRIMARY KEY (account, bookid))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// getWritableDatabase creates the file and runs onCreate on first use.
		return helper.getWritableDatabase();
	}

	/**
	 * The order matches the placeholders of every book_record WHERE clause here (account, bookid,
	 * version, type); changing either side alone would match the wrong row.
	 */
	private static String[] key(String account, long bookId, int version, int type) {
		return new String[] { account, String.valueOf(bookId), String.valueOf(version), String.valueOf(type) };
	}

	/** The branch version last saved for the book, 0 if none. */
	public static int getBranchVersion(String account, long bookId, int type) {
		// A missing row also reads as 0, so a stored version 0 and no row look the same to
		// callers.
		Cursor c = getDb().rawQuery("SELECT version FROM book_version WHERE account=? AND bookid=? AND type=?",
				new String[] { account, String.valueOf(bookId), String.valueOf(type) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * CONFLICT_REPLACE replaces the row with the same account, bookid and type, so each book and
	 * type keeps only its latest version; book_record rows of older versions are left in place.
	 */
	public static void saveVersion(String account, long bookId, int version, int type) {
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("bookid", bookId);
		values.put("type", type);
		values.put("version", version);
		getDb().insertWithOnConflict("book_version", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null when no row matches. The four key fields are copied from the arguments and the
	 * rest from the row; path and read_flag come back null when they were never stored.
	 */
	public static BookRecord getRecord(String account, long bookId, int version, int type) {
		Cursor c = getDb().rawQuery("SELECT path, current, chapter, lasttime, read_flag FROM book_record WHERE account=? AND bookid=? AND version=? AND type=?",
				key(account, bookId, version, type));
		try {
			if (!c.moveToFirst())
				return null;
			BookRecord record = new BookRecord();
			record.account = account;
			record.bookid = bookId;
			record.version = version;
			record.type = type;
			record.path = c.getString(0);
			record.current = c.getInt(1);
			record.chapter = c.getInt(2);
			record.lasttime = c.getLong(3);
			record.read_flag = c.getString(4);
			return record;
		} finally {
			c.close();
		}
	}

	/**
	 * Stores the caller's time as lasttime, whereas savePath, saveProgress and saveSelectedPath
	 * stamp System.currentTimeMillis(); chapter is left untouched.
	 */
	public static void saveRecord(String account, long bookId, int version, String path, int current, long time, int type, String readFlag) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("current", current);
		values.put("lasttime", time);
		values.put("read_flag", readFlag);
		update(account, bookId, version, type, values);
	}

	/**
	 * Touches lasttime only; for a book with no record it inserts a row whose other columns are
	 * NULL.
	 */
	public static void updateRecordTime(String account, long bookId, int version, long time, int type) {
		ContentValues values = new ContentValues();
		values.put("lasttime", time);
		update(account, bookId, version, type, values);
	}

	public static void savePath(String account, long bookId, int version, String path, int type) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("lasttime", System.currentTimeMillis());
		update(account, bookId, version, type, values);
	}

	/**
	 * The only save method that writes chapter.
	 */
	public static void saveProgress(String account, long bookId, int version, int current, int chapter, int type, String readFlag) {
		ContentValues values = new ContentValues();
		values.put("current", current);
		values.put("chapter", chapter);
		values.put("read_flag", readFlag);
		values.put("lasttime", System.currentTimeMillis());
		update(account, bookId, version, type, values);
	}

	public static void saveSelectedPath(String account, long bookId, int version, String path, int current, int type) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("current", current);
		values.put("lasttime", System.currentTimeMillis());
		update(account, bookId, version, type, values);
	}

	/** Makes {@code version} the book's current branch and gives it an empty record (never read) if it has none. */
	public static void initRecord(String account, long bookId, int version, int type) {
		// saveVersion runs first, so the version becomes current even when the record already
		// exists, and in that case nothing else changes.
		saveVersion(account, bookId, version, type);
		if (getRecord(account, bookId, version, type) == null) {
			ContentValues values = new ContentValues();
			// A new record starts with path "[]" and zero current and lasttime; chapter and
			// read_flag stay NULL.
			values.put("path", "[]");
			values.put("current", 0);
			values.put("lasttime", 0L);
			update(account, bookId, version, type, values);
		}
	}

	/** Updates the record's columns, making the record first when there is none. */
	private static void update(String account, long bookId, int version, int type, ContentValues values) {
		// The UPDATE changes only the columns present in values. Zero changed rows means the
		// record does not exist, and only then are the key columns added and the row inserted.
		// values is modified along the way, so one ContentValues should not be reused across
		// calls.
		SQLiteDatabase db = getDb();
		if (db.update("book_record", values, "account=? AND bookid=? AND version=? AND type=?", key(account, bookId, version, type)) == 0) {
			values.put("account", account);
			values.put("bookid", bookId);
			values.put("version", version);
			values.put("type", type);
			db.insert("book_record", null, values);
		}
	}

	/** A user logged in: opens the database that keeps the account's records (by account). */
	public static void saveUser(String account) {
		// Only makes sure the database is open. All accounts share shucheng.db and are told apart
		// by the account column of each row, so nothing here depends on account.
		getDb();
	}
}
