/*
 * Runnable that may run on any thread; it moves onto the UI thread before calling
 * playBackgroundMusic.
 */
package com.activity.read;

/** Single-book builds: starts the book's background music once the screen is up. */
class BackgroundLoadThread implements Runnable {
	final ReadStoryActivity activity;

	BackgroundLoadThread(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.playBackgroundMusic();
			}
		});
	}
}
