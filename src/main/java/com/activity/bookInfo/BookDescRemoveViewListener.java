/*
 * Click listener that removes the given RelativeLayout from the activity's badgeOverlay container
 * when the view it is attached to is clicked.
 */
package com.activity.bookInfo;

import android.view.View;
import android.widget.RelativeLayout;

class BookDescRemoveViewListener implements View.OnClickListener {
    final BookDescActivity activity;
    final RelativeLayout layout;

    BookDescRemoveViewListener(BookDescActivity bookDescActivity, RelativeLayout relativeLayout) {
        this.activity = bookDescActivity;
        this.layout = relativeLayout;
    }

    public void onClick(View v) {
        activity.badgeOverlay.removeView(layout);
    }
}
