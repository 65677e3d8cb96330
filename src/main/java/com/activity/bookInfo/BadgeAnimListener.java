/*
 * Animation listener that holds the book description screen. Its start, end and repeat callbacks
 * take no action, so attaching it leaves the animation unchanged.
 */
package com.activity.bookInfo;

import android.view.animation.Animation;

class BadgeAnimListener implements Animation.AnimationListener {
    final BookDescActivity activity;

    BadgeAnimListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
