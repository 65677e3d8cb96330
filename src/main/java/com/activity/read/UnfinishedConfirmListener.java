/*
 * Click listener tied to the reading screen whose onClick body is empty, so a tap runs no code.
 */
package com.activity.read;

import android.view.View;


class UnfinishedConfirmListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	UnfinishedConfirmListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

	}
}
