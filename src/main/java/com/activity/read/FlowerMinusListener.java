/*
 * Minus button beside the flower count: asks changeFlowerInput to lower the entered number by one.
 */
package com.activity.read;

import android.view.View;


class FlowerMinusListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FlowerMinusListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeFlowerInput(-1);
	}
}
