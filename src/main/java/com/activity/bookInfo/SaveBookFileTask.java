/*
 * Carries a book's id, version and bytes to a later run. There, saveBookFile stores them only when
 * the book came from the network; otherwise the run does nothing. The byte array is kept as
 * passed, not copied.
 */
package com.activity.bookInfo;

class SaveBookFileTask implements Runnable {
    final BookDescActivity activity;
    final boolean isFromNet;
    final long bookId;
    final int version;
    final byte[] bookBytes;

    SaveBookFileTask(BookDescActivity bookDescActivity, boolean fromNet, long id, int bookVersion, byte[] bytes) {
        this.activity = bookDescActivity;
        this.isFromNet = fromNet;
        this.bookId = id;
        this.version = bookVersion;
        this.bookBytes = bytes;
    }

    public void run() {
        if (this.isFromNet) {
            this.activity.saveBookFile(this.bookId, this.version, this.bookBytes);
        }
    }
}
