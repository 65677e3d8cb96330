/*
 * Pay button in the reader: opens the chapter-purchase pop-up through showBuyChapterPopup and does
 * nothing more.
 */
package com.activity.read;

import android.view.View;


class PayClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	PayClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showBuyChapterPopup();
	}
}
