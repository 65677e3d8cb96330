/*
 * Listener that holds the book screen. Its start, end and repeat callbacks take no action, so the
 * animation it watches runs unchanged.
 */
package com.activity.bookInfo;

import android.view.animation.Animation;

class WelcomeAnimListener implements Animation.AnimationListener {
    final BookDescActivity activity;

    WelcomeAnimListener(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
