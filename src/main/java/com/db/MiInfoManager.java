/*
 * Stores per-book counters in the private "mi_info" preferences, with one key per book made of a
 * prefix plus the id: book 42 gives "ticket_42", "share_42" and "buy_42". Keys never written read
 * as 0.
 */
package com.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.MyApplication;

/** What the Xiaomi channel keeps on the device per book: tickets, shares and the bought state. */
public class MiInfoManager {
	private static MiInfoManager instance = null;

	private SharedPreferences preferences() {
		return MyApplication.getInstance().getSharedPreferences("mi_info", Context.MODE_PRIVATE);
	}

	public static MiInfoManager getInstance() {
		if (instance == null)
			instance = new MiInfoManager();
		return instance;
	}

	public long getTicket(long bookId) {
		return preferences().getLong("ticket_" + bookId, 0L);
	}

	public void setTicket(long bookId, long count) {
		// commit writes synchronously, so the calling thread waits until the preferences file is
		// written.
		preferences().edit().putLong("ticket_" + bookId, count).commit();
	}

	public int getShareCount(long bookId) {
		return preferences().getInt("share_" + bookId, 0);
	}

	public void setShareCount(long bookId, int count) {
		preferences().edit().putInt("share_" + bookId, count).commit();
	}

	public int getBuyState(long bookId) {
		return preferences().getInt("buy_" + bookId, 0);
	}
}
