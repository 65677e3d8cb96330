/*
 * Closes ticketPopup, then takes one of three paths: send users without tickets to the ticket
 * shop, restart through the server on the platform package, or spend a local ticket and restart on
 * the device.
 */
package com.activity.read;

import android.os.Bundle;
import android.view.View;

import com.activity.shop.BuyTicketActivity;
import com.app.MyApplication;
import com.book.data.BookItem;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.Constant.PackageType;
import com.db.MiInfoManager;
import com.utils.Util;

/** "确定" in the 穿越 popup: go back to the tapped choice, which costs one ticket. */
class TicketBuyListener implements View.OnClickListener {
	final ReadStoryActivity activity;
	final BookItem bookItem;

	TicketBuyListener(ReadStoryActivity activity, BookItem bookItem) {
		this.activity = activity;
		this.bookItem = bookItem;
	}

	@Override
	public void onClick(View v) {
		activity.ticketPopup.dismiss();
		// The platform package skips the ticket count here; other packages with zero or fewer
		// tickets go to the shop with OPEN_BY_TICKETS set to 1.
		if (Constant.packageType != PackageType.PLATFORM && MyApplication.getInstance().userInfo.throughcard <= 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("OPEN_BY_TICKETS", 1);
			activity.openActivity(BuyTicketActivity.class, bundle);
		} else if (!activity.bookManager.saveSelection(bookItem)) {
			activity.showToast("穿越失败");
		} else if (Constant.packageType == PackageType.PLATFORM) {
			String jsonStr = MyApplication.getInstance().gson.toJson(activity.bookManager.selectedPaths);
			activity.sendRestartRequest((byte) 1, activity.bookManager.selectedIndex, jsonStr);
		} else {
			// The ticket comes off the in-memory count before the restart, so the badge and any
			// later check see the lowered number.
			MyApplication.getInstance().userInfo.throughcard--;
			if (!Util.isLoggedIn() && Util.isMiChannel()) { // the tickets initDefaultBook read from the device
				MiInfoManager.getInstance().setTicket(BookInfoConstant.BOOK_ID, MyApplication.getInstance().userInfo.throughcard);
			}
			activity.restartBookData();
			activity.showLevelBadge(1);
		}
	}
}
