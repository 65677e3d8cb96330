/*
 * Closes the buy pop-up, then sets the screen's shareType to 1 before calling shareToWeChat(1), so
 * shareType is already set when sharing starts.
 */
package com.activity.bookInfo;

import android.view.View;

class BuyGiftClickListener implements View.OnClickListener {
    final BookDescActivity activity;

    BuyGiftClickListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        if (this.activity.buyPopup != null && this.activity.buyPopup.isShowing()) {
            this.activity.buyPopup.dismiss();
        }
        this.activity.shareType = 1;
        this.activity.shareToWeChat(1);
    }
}
