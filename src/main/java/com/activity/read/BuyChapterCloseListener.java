/*
 * Close button of the chapter-purchase pop-up; it dismisses bookPopup and does nothing else.
 */
package com.activity.read;

import android.view.View;

class BuyChapterCloseListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	BuyChapterCloseListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bookPopup.dismiss();
	}
}
