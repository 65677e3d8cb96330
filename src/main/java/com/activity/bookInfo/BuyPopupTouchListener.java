/*
 * Consumes every touch on its view by returning true, so that view's own touch handling and click
 * listeners never receive them.
 */
package com.activity.bookInfo;

import android.view.MotionEvent;
import android.view.View;

class BuyPopupTouchListener implements View.OnTouchListener {
    final BookDescActivity activity;

    BuyPopupTouchListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
