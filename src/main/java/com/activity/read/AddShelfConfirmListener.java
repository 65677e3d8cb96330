/*
 * Confirm in the add-to-shelf prompt calls addBookToShelf with true, where the shelf button passes
 * false.
 */
package com.activity.read;

import android.view.View;


class AddShelfConfirmListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	AddShelfConfirmListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addBookToShelf(true);
	}
}
