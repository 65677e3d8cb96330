/*
 * Closes the UpdateTipActivity when tapped, leaving the offer without downloading or installing
 * anything.
 */
package com.solvefen;

import android.view.View;

class PostponeClickListener implements View.OnClickListener {

    final UpdateTipActivity activity;

    PostponeClickListener(UpdateTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
