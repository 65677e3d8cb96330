/*
 * Runnable that restarts loading on the pre-read screen. For a logged-in user the reading record
 * is requested first. Otherwise a blank bookDetail.style clears styleLoaded and loads content
 * without a style, and any other style value is requested.
 */
package com.activity.bookInfo;

import android.text.TextUtils;

import com.book.BookPreRead;
import com.book.data.BookStyleRead;
import com.utils.Util;

class PreReadResumeTask implements Runnable {
    final PreReadStoryActivity activity;

    PreReadResumeTask(PreReadStoryActivity preReadStoryActivity) {
        this.activity = preReadStoryActivity;
    }

    public void run() {
        if (Util.isLoggedIn()) {
            this.activity.requestReadRecord();
        } else if (TextUtils.isEmpty(BookPreRead.getInstance().bookDetail.style)) {
            BookStyleRead.getInstance().styleLoaded = false;
            this.activity.loadBookContent();
        } else {
            this.activity.requestBookStyle(BookPreRead.getInstance().bookDetail.style);
        }
    }
}
