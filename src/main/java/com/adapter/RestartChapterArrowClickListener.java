/*
 * Click handler that asks the reading screen to restart the story. It casts the adapter's context
 * to ReadStoryActivity, so the adapter must be hosted by that activity.
 */
package com.adapter;

import android.view.View;

import com.activity.read.ReadStoryActivity;

/** The locked row's restart image: read the story again from the start. */
class RestartChapterArrowClickListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;

	RestartChapterArrowClickListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		((ReadStoryActivity) adapter.context).onRestartReadClicked();
	}
}
