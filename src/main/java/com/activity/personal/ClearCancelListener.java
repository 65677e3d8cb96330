/*
 * Cancel listener for MyMessageActivity's clear prompt. Its onClick is empty, so the click changes
 * no message data.
 */
package com.activity.personal;

import android.view.View;

/**
 * Keeps the messages: the dialog only closes.
 */
class ClearCancelListener implements View.OnClickListener {
	final MyMessageActivity activity;

	ClearCancelListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
