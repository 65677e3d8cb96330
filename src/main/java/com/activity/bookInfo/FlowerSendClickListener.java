/*
 * Reads the flower count typed in the given field. If it is positive, stores it on the screen and
 * sends that many flowers.
 */
package com.activity.bookInfo;

import android.view.View;
import android.widget.EditText;

class FlowerSendClickListener implements View.OnClickListener {
    final BookDescActivity activity;
    final EditText countEdit;

    FlowerSendClickListener(BookDescActivity bookDescActivity, EditText editText) {
        this.activity = bookDescActivity;
        this.countEdit = editText;
    }

    public void onClick(View v) {
        long count = 0;
        try {
            count = Long.parseLong(this.countEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Empty text, non-digits and values beyond the long range throw and leave 0, so they get
        // the same toast as 0 or a negative number. " 12 " trims to 12 and goes through.
        if (count <= 0) {
            this.activity.showToast("请输入送花数量");
            return;
        }
        this.activity.pendingFlowerCount = count;
        this.activity.sendFlowers(count);
    }
}
