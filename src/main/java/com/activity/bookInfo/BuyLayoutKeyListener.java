/*
 * Back key listener for the buy layout. While the pop-up shows, back closes it and returns true to
 * consume the key; otherwise it returns false, so back reaches its normal handling.
 */
package com.activity.bookInfo;

import android.view.KeyEvent;
import android.view.View;

class BuyLayoutKeyListener implements View.OnKeyListener {
    final BookDescActivity activity;

    BuyLayoutKeyListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.activity.buyPopup != null && this.activity.buyPopup.isShowing()) {
            this.activity.buyPopup.dismiss();
            return true;
        }
        return false;
    }
}
