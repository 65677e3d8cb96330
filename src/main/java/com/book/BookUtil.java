package com.book;

import com.app.MyApplication;

/** The reader's settings (prefs) and the account a book's files and records are kept under. */
public class BookUtil {

	/** The logged-in account ("" when nobody is logged in). */
	public static String getAccount() {
		return MyApplication.getInstance().getAccount();
	}

	public static boolean isSoundOn() {
		return MyApplication.getInstance().preferences.getBoolean("SOUND_ON", true);
	}

	public static void setSoundOn(boolean on) {
		MyApplication.getInstance().editor.putBoolean("SOUND_ON", on).commit();
	}

	/** 1: one item at a time, 2: up to the next choice. */
	public static byte getReadMode() {
		return (byte) MyApplication.getInstance().preferences.getInt("READ_MODE", 1);
	}

	public static void setReadMode(byte mode) {
		MyApplication.getInstance().editor.putInt("READ_MODE", mode).commit();
	}

	public static int getAutoInterval() {
		return MyApplication.getInstance().preferences.getInt("AUTO_INTERVAL", 2500);
	}

	public static void setAutoInterval(int interval) {
		MyApplication.getInstance().editor.putInt("AUTO_INTERVAL", interval).commit();
	}

	/** The read flags: character {@code index} is '1' when that item was read. */
	public static String setFlagBit(int index, boolean read, String flags) {
		StringBuilder builder = new StringBuilder(flags == null ? "" : flags);
		while (builder.length() <= index) {
			builder.append('0');
		}
		builder.setCharAt(index, read ? '1' : '0');
		return builder.toString();
	}
}
