/*
 * Confirm in the restart prompt: clears the selection quietly, then reloads through
 * restartBookData, checking no result and sending no restart request as BuyPopupConfirmListener
 * does.
 */
package com.activity.read;

import android.view.View;


class RestartConfirmListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	RestartConfirmListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bookManager.resetSelectionQuietly();
		activity.restartBookData();
	}
}
