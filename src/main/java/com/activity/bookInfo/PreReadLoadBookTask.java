package com.activity.bookInfo;

import com.zenranex.shucheng.R;

class PreReadLoadBookTask implements Runnable {
    final PreReadStoryActivity activity;
    final long bookId;
    final String bookName;
    final String bookPath;

    PreReadLoadBookTask(PreReadStoryActivity preReadStoryActivity, long j, String str, String str2) {
        this.activity = preReadStoryActivity;
        this.bookId = j;
        this.bookName = str;
        this.bookPath = str2;
    }

    public void run() {
        byte[] b = this.activity.readAsset(this.activity.getResources().getString(R.string.book_default_id) + ".book");
        if (b != null) {
            this.activity.decryptBook(b, this.activity.bookId, this.bookId, this.bookName, this.bookPath, 1);
        } else {
            this.activity.handler.sendEmptyMessage(1000);
        }
    }
}
