/*
 * Holds the mask it was made for. A tap detaches exactly that view from effectContainer and leaves
 * the container's other children in place.
 */
package com.activity.shop;

import android.view.View;
import android.widget.RelativeLayout;

/** A tap on the flower effect's mask removes it. */
class EffectDismissListener implements View.OnClickListener {
	final BuyFlowerActivity activity;
	final RelativeLayout maskLayout;

	EffectDismissListener(BuyFlowerActivity activity, RelativeLayout maskLayout) {
		this.activity = activity;
		this.maskLayout = maskLayout;
	}

	@Override
	public void onClick(View v) {
		activity.effectContainer.removeView(maskLayout);
	}
}
