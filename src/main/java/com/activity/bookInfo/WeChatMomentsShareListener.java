/*
 * Share-sheet listener that works like the friend listener but calls shareToWeChat(1). It shares
 * only when the installed WeChat reports a supported API level of at least 553779201, and a lower
 * level shows a toast saying the version cannot send to Moments. A successful share records
 * SHARE_TYPE 1 and the book id, and the dialog is closed after each branch.
 */
package com.activity.bookInfo;

import android.view.View;

import com.analytics.LogReport;
import com.app.MyApplication;
import com.widget.iosdialog.ShareDialog;

class WeChatMomentsShareListener implements View.OnClickListener {
    final BookDescActivity activity;
    final ShareDialog shareDialog;

    WeChatMomentsShareListener(BookDescActivity bookDescActivity, ShareDialog dialog) {
        this.activity = bookDescActivity;
        this.shareDialog = dialog;
    }

    public void onClick(View v) {
        boolean res = MyApplication.getInstance().wxApi.isWXAppInstalled();
        if (res) {
            // Below this threshold nothing is shared or stored.
            if (MyApplication.getInstance().wxApi.getWXAppSupportAPI() >= 553779201) {
                this.activity.shareType = 0;
                this.activity.shareToWeChat(1);
                // A non-numeric bookId makes parseInt throw here, which skips the preference
                // writes and the dialog dismissal.
                LogReport.getInstance().reportEvent("action", null, "btn_titlebar_share_pengyouquan", Integer.parseInt(this.activity.bookId));
                MyApplication.getInstance().editor.putInt("SHARE_TYPE", 1);
                MyApplication.getInstance().editor.putInt("SHARE_BOOK_ID", Integer.parseInt(this.activity.bookId));
                MyApplication.getInstance().editor.commit();
            } else {
                this.activity.showToast("当前版本不支持发送到朋友圈");
            }
        } else {
            this.activity.showToast("");
        }
        if (this.shareDialog.dialog.isShowing()) {
            this.shareDialog.dialog.dismiss();
        }
    }
}
