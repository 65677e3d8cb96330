/*
 * Pay button of buyBookPopup: closes it, then sends users not in net mode to registration, posts
 * LoginMsgBean(11) when canBuy is set, and otherwise opens the coin shop.
 */
package com.activity.read;

import android.view.View;
import com.activity.shop.BuyCoinActivity;
import com.bean.LoginMsgBean;
import com.utils.Util;

import de.greenrobot.event.EventBus;

class ReadBuyPayClickListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	ReadBuyPayClickListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.buyBookPopup.dismiss();
		if (!Util.isNetMode()) {
			activity.openRegister();
		} else if (activity.canBuy) {
			EventBus.getDefault().post(new LoginMsgBean(11));
		} else {
			activity.openActivity(BuyCoinActivity.class);
		}
	}
}
