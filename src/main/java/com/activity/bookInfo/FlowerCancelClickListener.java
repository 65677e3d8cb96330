/*
 * Cancel in the flower pop-up: dismisses the screen's sharePopup if it exists and is showing, so
 * later taps do nothing more.
 */
package com.activity.bookInfo;

import android.view.View;

class FlowerCancelClickListener implements View.OnClickListener {
    final BookDescActivity activity;

    FlowerCancelClickListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        if (this.activity.sharePopup != null && this.activity.sharePopup.isShowing()) {
            this.activity.sharePopup.dismiss();
        }
    }
}
