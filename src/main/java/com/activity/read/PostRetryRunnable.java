/*
 * Wraps requestRecordRefresh as a Runnable so it can be posted to or delayed on a handler.
 */
package com.activity.read;

/** Fetches the server's reading record again. */
class PostRetryRunnable implements Runnable {
	final ReadStoryActivity activity;

	PostRetryRunnable(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.requestRecordRefresh();
	}
}
