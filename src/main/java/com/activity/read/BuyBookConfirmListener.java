/*
 * Confirm in the buy-book pop-up: closes it, then starts the Xiaomi SDK login with the activity as
 * both context and result listener.
 */
package com.activity.read;

import android.view.View;

import com.xiaomi.gamecenter.sdk.MiCommplatform;


class BuyBookConfirmListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	BuyBookConfirmListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyBookPopup.dismiss();
		MiCommplatform.getInstance().miLogin(activity, activity);
	}
}
