/*
 * Sends the mark-read request with the current time in whole seconds, plus a second argument of 0.
 * Dividing milliseconds by 1000 drops the remainder, so 5,999 ms gives 5.
 */
package com.activity.personal;

import android.view.View;

/**
 * Asks the server to clear every message up to now (8758); the list empties on its answer.
 */
class ClearConfirmListener implements View.OnClickListener {
	final MyMessageActivity activity;

	ClearConfirmListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendMarkReadRequest(System.currentTimeMillis() / 1000, 0);
	}
}
