/*
 * Main button of the buy pop-up. A logged-out user goes to registration; if the screen's canBuy is
 * set, payment starts; otherwise the coin purchase screen opens. The pop-up closes after any of
 * the three.
 */
package com.activity.bookInfo;

import android.view.View;

import com.activity.register.RegisterActivity;
import com.activity.shop.BuyCoinActivity;
import com.book.BookPreRead;
import com.utils.Util;

class BuyActionClickListener implements View.OnClickListener {
    final BookDescActivity activity;

    BuyActionClickListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onClick(View v) {
        if (!Util.isLoggedIn()) {
            this.activity.openActivity(RegisterActivity.class);
        } else if (this.activity.canBuy) {
            this.activity.loadingDialog.show("加载中...");
            // bookId must parse as a long, since Long.valueOf throws on anything else; the price
            // is narrowed to int.
            this.activity.requestPayment(Long.valueOf(this.activity.bookId), 0, (int) BookPreRead.getInstance().bookPrice.price);
        } else {
            this.activity.openActivity(BuyCoinActivity.class);
        }
        if (this.activity.buyPopup != null && this.activity.buyPopup.isShowing()) {
            this.activity.buyPopup.dismiss();
        }
    }
}
