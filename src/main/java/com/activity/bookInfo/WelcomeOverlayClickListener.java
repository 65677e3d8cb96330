/*
 * Tapping the overlay takes animOverlay off the screen's rootLayout, the same removal that message
 * 1002 performs in BookDescHandler.
 */
package com.activity.bookInfo;

import android.view.View;

class WelcomeOverlayClickListener implements View.OnClickListener {
    final BookDescActivity activity;

    WelcomeOverlayClickListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        this.activity.rootLayout.removeView(this.activity.animOverlay);
    }
}
