/*
 * Opens the coin purchase screen on click, leaving the buy pop-up and the current screen as they
 * are.
 */
package com.activity.bookInfo;

import android.view.View;

import com.activity.shop.BuyCoinActivity;

class BuyCoinClickListener implements View.OnClickListener {
    final BookDescActivity activity;

    BuyCoinClickListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        this.activity.openActivity(BuyCoinActivity.class);
    }
}
