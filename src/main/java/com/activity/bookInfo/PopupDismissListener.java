/*
 * Click listener that closes the share pop-up when it exists and is showing, and does nothing
 * otherwise.
 */
package com.activity.bookInfo;

import android.view.View;

class PopupDismissListener implements View.OnClickListener {
    final BookDescActivity activity;

    PopupDismissListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        if (this.activity.sharePopup != null && this.activity.sharePopup.isShowing()) {
            this.activity.sharePopup.dismiss();
        }
    }
}
