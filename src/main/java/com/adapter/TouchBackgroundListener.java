/*
 * Touch listener that swaps a view between two drawables through the adapter's setBackgroundSafe.
 */
package com.adapter;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/** Shows the pressed background while a button is touched. */
class TouchBackgroundListener implements View.OnTouchListener {
	final BookItemNewStyleAdapter2 adapter;
	final Drawable pressed;
	final Drawable normal;

	TouchBackgroundListener(BookItemNewStyleAdapter2 adapter, Drawable pressed, Drawable normal) {
		this.adapter = adapter;
		this.pressed = pressed;
		this.normal = normal;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows pressed and ACTION_UP or ACTION_CANCEL restores normal; moves and
		// other actions leave the background as it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			adapter.setBackgroundSafe(v, pressed);
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			adapter.setBackgroundSafe(v, normal);
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
