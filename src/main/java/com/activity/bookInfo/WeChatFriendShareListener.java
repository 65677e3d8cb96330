/*
 * Share-sheet listener that shares the current book through shareToWeChat(0). If WeChat is
 * installed, it sets shareType to 0, reports an analytics event and stores SHARE_TYPE 1 and the
 * book id in preferences. If not, it shows a toast. The dialog is dismissed after either branch.
 */
package com.activity.bookInfo;

import android.view.View;

import com.analytics.LogReport;
import com.app.MyApplication;
import com.widget.iosdialog.ShareDialog;

class WeChatFriendShareListener implements View.OnClickListener {
    final BookDescActivity activity;
    final ShareDialog shareDialog;

    WeChatFriendShareListener(BookDescActivity bookDescActivity, ShareDialog dialog) {
        this.activity = bookDescActivity;
        this.shareDialog = dialog;
    }

    public void onClick(View v) {
        if (MyApplication.getInstance().wxApi.isWXAppInstalled()) {
            this.activity.shareType = 0;
            this.activity.shareToWeChat(0);
            // parseInt throws NumberFormatException on a non-numeric bookId, and that also skips
            // the preference writes and the dialog dismissal below.
            LogReport.getInstance().reportEvent("action", null, "btn_titlebar_share_pengyou", Integer.parseInt(this.activity.bookId));
            MyApplication.getInstance().editor.putInt("SHARE_TYPE", 1);
            MyApplication.getInstance().editor.putInt("SHARE_BOOK_ID", Integer.parseInt(this.activity.bookId));
            MyApplication.getInstance().editor.commit();
        } else {
            this.activity.showToast("");
        }
        if (this.shareDialog.dialog.isShowing()) {
            this.shareDialog.dialog.dismiss();
        }
    }
}
