/*
 * Send button of the flower pop-up: parses the typed count, then asks for a number, opens the
 * flower shop when the user holds fewer than that, or posts LoginMsgBean(15).
 */
package com.activity.read;

import android.view.View;
import com.activity.shop.BuyFlowerActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;

import de.greenrobot.event.EventBus;

class FlowerSendListener implements View.OnClickListener {
	final ReadStoryActivity activity;

	FlowerSendListener(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Empty or non-numeric input fails to parse and leaves count 0, which falls into the
		// prompt below.
		long count = 0;
		try {
			count = Long.valueOf(activity.flowerInput.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (count <= 0) {
			activity.showToast("请输入鲜花数量");
		} else if (count > MyApplication.getInstance().userInfo.flowers) {
			activity.openActivity(BuyFlowerActivity.class);
		} else {
			EventBus.getDefault().post(new LoginMsgBean(15));
		}
	}
}
