package com.activity.read;

import android.view.View;


class BuyBookConfirmListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	BuyBookConfirmListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyBookPopup.dismiss();
		com.xiaomi.gamecenter.sdk.c.a().a(activity, activity);
	}
}
