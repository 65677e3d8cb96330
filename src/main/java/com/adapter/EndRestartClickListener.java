/*
 * Click listener that casts the adapter's context to ReadStoryActivity and calls
 * onRestartReadClicked. Any other context makes the cast throw.
 */
package com.adapter;

import android.view.View;

import com.activity.read.ReadStoryActivity;

/** The end row's restart: read the story again from the start. */
class EndRestartClickListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;

	EndRestartClickListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		((ReadStoryActivity) adapter.context).onRestartReadClicked();
	}
}
