/*
 * Stores where a touch starts and ends in the activity's touch fields and, when the finger barely
 * moved, toggles both bars with their animations.
 */
package com.activity.read;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the story (not a scroll) shows or hides the top bar and the bottom menu. */
class ListTouchListener implements View.OnTouchListener {
	final ReadStoryActivity activity;

	ListTouchListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.touchStartX = (int) event.getX();
			activity.touchStartY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.touchEndX = (int) event.getX();
			activity.touchEndY = (int) event.getY();
			// A tap means under 10 pixels of movement on each axis: down at (100,200) and up at
			// (105,207) toggles the bars, while a 12-pixel drag does not.
			if (Math.abs(activity.touchEndX - activity.touchStartX) < 10 && Math.abs(activity.touchEndY - activity.touchStartY) < 10) {
				// The bottom bar's visibility decides the direction; when showing, both bars are
				// made visible first so the show animation can be seen.
				if (activity.bottomBar.getVisibility() == View.VISIBLE) {
					activity.topBar.startAnimation(activity.menuHideAnim);
					activity.bottomBar.startAnimation(activity.bottomHideAnim);
				} else {
					activity.topBar.setVisibility(View.VISIBLE);
					activity.bottomBar.setVisibility(View.VISIBLE);
					activity.topBar.startAnimation(activity.menuShowAnim);
					activity.bottomBar.startAnimation(activity.bottomShowAnim);
				}
			}
		}
		// Returning false lets the list still scroll and handle the same events.
		return false;
	}
}
