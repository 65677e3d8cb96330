/*
 * Keeps push messages in a SQLite file of its own, with one message table whose columns mirror
 * MessageSave. A single helper is shared and rebuilt when the application object changes. save
 * inserts rows, exists answers the contains and has questions with a one-row query, and mark sets
 * a flag column to 1 on all of an account's rows.
 */
package com.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.MyApplication;

/**
 * The push messages stored on the device, per account: whether the profile tab was opened since
 * (isClickMyBtn) and whether they were read.
 */
public class MessageSaveManager extends SQLiteOpenHelper {
	private static MessageSaveManager instance;

	public static synchronized MessageSaveManager getInstance() {
		// Comparing the stored application object means a new MyApplication instance gets a helper
		// bound to it instead of the previous object.
		if (instance == null || instance.context != MyApplication.getInstance()) {
			instance = new MessageSaveManager(MyApplication.getInstance());
		}
		return instance;
	}

	private final MyApplication context;

	private MessageSaveManager(MyApplication context) {
		// Uses version 1 and no cursor factory; onCreate runs the first time the file is opened.
		super(context, "messages.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (account TEXT, msgId INTEGER, pushType INTEGER, sendTime INTEGER,"
				+ " contextInfo TEXT, action INTEGER, isDelete INTEGER, content TEXT, title TEXT, cover TEXT,"
				+ " bookID INTEGER, name TEXT, isClickMyBtn INTEGER, isRead INTEGER, chapterlist TEXT,"
				+ " advertisementid INTEGER, url TEXT, type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	void save(MessageSave m) {
		ContentValues v = new ContentValues();
		v.put("account", m.getAccount());
		v.put("msgId", m.getMsgId());
		v.put("pushType", m.getPushType());
		v.put("sendTime", m.getSendTime());
		v.put("contextInfo", m.getContextInfo());
		v.put("action", m.getAction());
		v.put("isDelete", m.getIsDelete());
		v.put("content", m.getContent());
		v.put("title", m.getTitle());
		v.put("cover", m.getCover());
		v.put("bookID", m.getBookID());
		v.put("name", m.getName());
		v.put("isClickMyBtn", m.getIsClickMyBtn());
		v.put("isRead", m.getIsRead());
		v.put("chapterlist", m.getChapterlist());
		v.put("advertisementid", m.getAdvertisementid());
		v.put("url", m.getUrl());
		v.put("type", m.getType());
		// A plain insert with no key, so duplicate rows are possible; contains tells whether an
		// account's msgId is already stored.
		getWritableDatabase().insert("message", null, v);
	}

	/** Opens the store, so that the account's messages can be read and marked. */
	public void initForAccount(String account) {
		// Opening a writable database creates the file and table on first use.
		getWritableDatabase();
	}

	public boolean contains(String account, long msgId) {
		return exists("account = ? AND msgId = ?", account, String.valueOf(msgId));
	}

	public boolean hasUnclickedMessages(String account) {
		// Matches rows whose flag is exactly 0. save always writes a number, so rows stored
		// through it never hold null here.
		return exists("account = ? AND isClickMyBtn = 0", account);
	}

	public boolean hasUnreadMessages(String account) {
		return exists("account = ? AND isRead = 0", account);
	}

	public void markMyBtnClicked(String account) {
		mark("isClickMyBtn", account);
	}

	public void markRead(String account) {
		mark("isRead", account);
	}

	private boolean exists(String where, String... args) {
		// The limit "1" stops the query at the first match, since only existence is needed.
		Cursor c = getReadableDatabase().query("message", new String[] { "msgId" }, where, args, null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private void mark(String column, String account) {
		ContentValues v = new ContentValues();
		v.put(column, 1);
		// Sets the column to 1 on every row of the account. A message saved afterwards keeps the
		// value it was saved with.
		getWritableDatabase().update("message", v, "account = ?", new String[] { account });
	}
}
