/*
 * Static helpers that read and write settings through MyApplication's shared preferences and
 * editor, so the Application's onCreate must have run first. setFlagBit edits a JSON array of
 * longs held as a string and returns the new string.
 */
package com.book;

import android.text.TextUtils;

import com.app.MyApplication;

import org.json.JSONArray;

/** Book helpers: who reads, the reading settings kept when offline, and the read-flag bitmap. */
public class BookUtil {

	/** The account whose records are kept (the logged-in one). */
	public static String getAccount() {
		return MyApplication.getInstance().getAccount();
	}

	public static String getUserId() {
		return getAccount();
	}

	/** 1 = auto (one item per interval), 2 = all up to the next choice. */
	public static int getReadMode() {
		// Defaults to 2 when nothing was stored.
		return MyApplication.getInstance().preferences.getInt("READ_MODE", 2);
	}

	public static void setReadMode(int mode) {
		MyApplication.getInstance().editor.putInt("READ_MODE", mode).commit();
	}

	public static int getAutoInterval() {
		// Defaults to 1500 when nothing was stored.
		return MyApplication.getInstance().preferences.getInt("AUTO_INTERVAL", 1500);
	}

	public static void setAutoInterval(int interval) {
		MyApplication.getInstance().editor.putInt("AUTO_INTERVAL", interval).commit();
	}

	public static boolean isSoundOn() {
		return MyApplication.getInstance().preferences.getBoolean("SOUND_ON", true);
	}

	public static void setSoundOn(boolean on) {
		MyApplication.getInstance().editor.putBoolean("SOUND_ON", on).commit();
	}

	/**
	 * The read flags are a JSON array of 64-bit words, bit n set when item n was read; returns the
	 * flags with bit {@code index} set or cleared.
	 */
	public static String setFlagBit(int index, boolean on, String flag) {
		try {
			JSONArray words = TextUtils.isEmpty(flag) ? new JSONArray() : new JSONArray(flag);
			// Example: index 70 falls in word 70 / 64 = 1, at bit 70 % 64 = 6.
			int word = index / 64;
			// Missing words are appended as 0; setting bit 130 on an empty array therefore grows
			// it to three words.
			while (words.length() <= word)
				words.put(0L);
			long bits = words.getLong(word);
			// 1L keeps the shift 64-bit. An int shift uses only the low five bits, so bit 40 would
			// land on bit 8.
			bits = on ? bits | (1L << (index % 64)) : bits & ~(1L << (index % 64));
			words.put(word, bits);
			return words.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as text that is not a JSON array, returns the input unchanged.
			return flag;
		}
	}
}
