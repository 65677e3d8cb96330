/*
 * Click handler for the locked row. The decision lives in the static onLocked, which
 * RestartChapterPostTask also calls, so a tap and a posted run take the same branch.
 */
package com.adapter;

import android.view.View;

import com.activity.read.ReadStoryActivity;

/** The locked row's button: a bought book reads on, otherwise the buy popup (or, at a dead end, the notice). */
class RestartChapterClickListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;

	RestartChapterClickListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		onLocked(adapter);
	}

	/**
	 * Checks run in order. Before the free limit is reached, the unfinished dialog shows. A bought
	 * book lifts freeLimit to Integer.MAX_VALUE and reloads. Otherwise the buy popup opens, but
	 * only when isPopupDismissed is true, so repeated calls do not reopen it.
	 */
	static void onLocked(BookItemNewStyleAdapter2 adapter) {
		ReadStoryActivity activity = (ReadStoryActivity) adapter.context;
		if (!activity.bookManager.limitReached) {
			activity.showUnfinishedDialog();
		} else if (activity.isBought == 1) {
			activity.bookManager.freeLimit = Integer.MAX_VALUE;
			activity.restartBookData();
		} else if (activity.isPopupDismissed()) {
			activity.isBuyDialogShown = true;
			activity.showReadBuyPopup();
		}
	}
}
