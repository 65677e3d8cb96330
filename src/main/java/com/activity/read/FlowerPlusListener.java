/*
 * Plus button beside the flower count: raises the entered number by one through changeFlowerInput.
 */
package com.activity.read;

import android.view.View;


class FlowerPlusListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FlowerPlusListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeFlowerInput(1);
	}
}
