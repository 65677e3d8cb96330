/*
 * Runnable that reads the bundled default book from assets, named by the book_default_id string
 * resource plus ".book". It passes the bytes to decryptBook along with the activity's book id and
 * this task's id, name and path. If the asset read returns null, it posts message 1000 to the
 * activity handler instead.
 */
package com.activity.bookInfo;

import com.zenranex.shucheng.R;

class PreReadLoadBookTask implements Runnable {
    final PreReadStoryActivity activity;
    final long bookId;
    final String bookName;
    final String bookPath;

    PreReadLoadBookTask(PreReadStoryActivity preReadStoryActivity, long bookId, String bookName, String bookPath) {
        this.activity = preReadStoryActivity;
        this.bookId = bookId;
        this.bookName = bookName;
        this.bookPath = bookPath;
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
