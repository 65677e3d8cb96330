/*
 * Cancel in the add-to-shelf prompt closes the reader screen without calling addBookToShelf.
 */
package com.activity.read;

import android.view.View;


class AddShelfCancelListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	AddShelfCancelListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
