package com.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.MyApplication;

/** The app's book database: reading records and their branch versions, the shelf, read counts. */
public class BookDb extends SQLiteOpenHelper {

	private static BookDb instance = null;

	public static synchronized SQLiteDatabase get() {
		if (instance == null) {
			instance = new BookDb();
		}
		return instance.getWritableDatabase();
	}

	private BookDb() {
		super(MyApplication.getInstance(), "books.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE record (account TEXT NOT NULL, bookid INTEGER NOT NULL, version INTEGER NOT NULL, "
				+ "type INTEGER NOT NULL, path TEXT, current INTEGER, chapter INTEGER, lasttime INTEGER, read_flag TEXT, "
				+ "selected_path TEXT, selected_index INTEGER, PRIMARY KEY (account, bookid, version, type))");
		db.execSQL("CREATE TABLE branch (account TEXT NOT NULL, bookid INTEGER NOT NULL, type INTEGER NOT NULL, "
				+ "version INTEGER, PRIMARY KEY (account, bookid, type))");
		db.execSQL("CREATE TABLE shelf (account TEXT NOT NULL, book_id INTEGER NOT NULL, state INTEGER NOT NULL, "
				+ "book_name TEXT, book_cover TEXT, book_account TEXT, book_cryptoid INTEGER, book_compress INTEGER, "
				+ "chapter INTEGER, is_update INTEGER, vest INTEGER, modify_time TEXT, last_modify_time INTEGER, "
				+ "select_status INTEGER, PRIMARY KEY (account, book_id, state))");
		db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, login_time INTEGER)");
		db.execSQL("CREATE TABLE read_count (account TEXT NOT NULL, bookid INTEGER NOT NULL, count INTEGER, "
				+ "PRIMARY KEY (account, bookid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
