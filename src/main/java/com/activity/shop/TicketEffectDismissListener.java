/*
 * Holds the mask it was made for. A tap detaches exactly that view from popupContainer and leaves
 * the container's other children alone.
 */
package com.activity.shop;

import android.view.View;
import android.widget.RelativeLayout;

/** A tap on the ticket effect's mask removes it. */
class TicketEffectDismissListener implements View.OnClickListener {
	final BuyTicketActivity activity;
	final RelativeLayout maskLayout;

	TicketEffectDismissListener(BuyTicketActivity activity, RelativeLayout maskLayout) {
		this.activity = activity;
		this.maskLayout = maskLayout;
	}

	@Override
	public void onClick(View v) {
		activity.popupContainer.removeView(maskLayout);
	}
}
