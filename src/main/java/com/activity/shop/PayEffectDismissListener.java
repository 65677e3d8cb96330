/*
 * Tap handler for the recharge success effect.
 */
package com.activity.shop;

import android.view.View;
import android.widget.RelativeLayout;

/** A tap on the recharge success effect removes it and closes the pay screen. */
class PayEffectDismissListener implements View.OnClickListener {
	final SelectPayModeActivity activity;
	final RelativeLayout container;

	PayEffectDismissListener(SelectPayModeActivity activity, RelativeLayout container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		// Only the container passed at construction is removed, so each listener clears its own
		// effect. finish then closes the pay screen.
		activity.animContainer.removeView(container);
		activity.finish();
	}
}
