package com.activity.shop;

import android.os.Handler;
import android.os.Message;

import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.BookInfoConstant;
import com.db.MiInfoManager;

import java.lang.ref.WeakReference;

public class BuyTicketActivity$MyHandler extends Handler {
	private final WeakReference<BuyTicketActivity> activityRef;
    
    public BuyTicketActivity$MyHandler(BuyTicketActivity activity) {
        activityRef = new WeakReference<>(activity);
    }
    
	@Override
	public void handleMessage(Message msg) {
		
		 BuyTicketActivity activity = activityRef.get();
	        if (activity == null) return;
		long bookId;
		long finalCount;
		switch (msg.what) {
		case 80000:
			activity.showToast("登录成功");
			break;
		case 80001:
			activity.showToast("登录失败,请稍后重试");
			break;
		case 80002:
			bookId = BookInfoConstant.BOOK_ID;
			finalCount = MiInfoManager.getInstance().getTicket(bookId)
					+ BuyTicketActivity.pendingTicketCount;
			MiInfoManager.getInstance().setTicket(bookId,
					finalCount);

			MyApplication.getInstance().userInfo.throughcard = finalCount;
			activity.ticketBalanceView.setText("" + MyApplication.getInstance().userInfo.throughcard);
			activity.showSuccessAnimation();
			LogReport.getInstance().reportSingleEvent("action",
					null,
					"single_btn_read_buy_ticket_success", -1L);
			break;
		case 80003:
			activity.showToast("支付取消");
			break;
		case 80004:
			activity.showToast("支付失败,请稍后重试");
			break;
		case 80005:
			activity.showToast("支付正在进行,请勿重复操作 ");
			break;

		default:
			break;
		}
	}
}
