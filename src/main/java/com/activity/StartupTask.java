/*
 * Creates the books, styles and image cache folders, with any missing parent folders. mkdirs
 * returns false without failing when a folder already exists, so each run leaves existing folders
 * as they are.
 */
package com.activity;

import com.common.Constant;

import java.io.File;

/**
 * Work done once when the main screen starts, off the UI thread: makes the app's folders for books,
 * styles and cached images.
 */
class StartupTask implements Runnable {
	final MainActivity activity;

	StartupTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new File(Constant.booksDir).mkdirs();
		new File(Constant.stylesDir).mkdirs();
		new File(Constant.IMAGE_CACHE_PATH).mkdirs();
	}
}
