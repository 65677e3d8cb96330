/*
 * Shelf button: calls addBookToShelf with false, where the add-to-shelf prompt's confirm passes
 * true.
 */
package com.activity.read;

import android.view.View;


class ShelfClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ShelfClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addBookToShelf(false);
	}
}
