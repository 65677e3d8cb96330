/*
 * Closes the buy pop-up if it is showing; the null check lets a click arrive before the pop-up has
 * been created.
 */
package com.activity.bookInfo;

import android.view.View;

class BuyCloseClickListener implements View.OnClickListener {
    final BookDescActivity activity;

    BuyCloseClickListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        if (this.activity.buyPopup != null && this.activity.buyPopup.isShowing()) {
            this.activity.buyPopup.dismiss();
        }
    }
}
