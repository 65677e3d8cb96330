/*
 * Click listener that asks the pre-read activity to fetch the reading record again through
 * requestRecordFetch.
 */
package com.activity.bookInfo;

import android.view.View;

class PreReadRefreshClick implements View.OnClickListener {
    final PreReadStoryActivity activity;

    PreReadRefreshClick(PreReadStoryActivity preReadStoryActivity) {
        this.activity = preReadStoryActivity;
    }

    public void onClick(View v) {
        this.activity.requestRecordFetch();
    }
}
