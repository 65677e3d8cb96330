/*
 * Static helper that requires a MainActivity context. Any other context throws ClassCastException.
 */
package com.adapter;

import android.content.Context;

import com.activity.MainActivity;
import com.db.BookShelf;

/**
 * Opens a shelf book in the reader, through the main screen's bookshelf.
 */
public class MyUtil {

	public static void startReadActivity(Context context, BookShelf book) {
		((MainActivity) context).bookshelvesFragment.openBook(book);
	}
}
