/*
 * Back key handling for the share pop-up. While it shows, back dismisses it and returns true so
 * the screen itself does not react; in any other case it returns false.
 */
package com.activity.bookInfo;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
    final BookDescActivity activity;

    PopupKeyListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.activity.sharePopup != null && this.activity.sharePopup.isShowing()) {
            this.activity.sharePopup.dismiss();
            return true;
        }
        return false;
    }
}
