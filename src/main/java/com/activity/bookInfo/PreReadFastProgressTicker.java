/*
 * Runnable that adds 3 to the pre-read progress bar and refreshes the percentage label. It reposts
 * itself on the activity handler every 100 ms, so it keeps running until it is removed from that
 * handler.
 */
package com.activity.bookInfo;

class PreReadFastProgressTicker implements Runnable {
    final PreReadStoryActivity activity;

    PreReadFastProgressTicker(PreReadStoryActivity preReadStoryActivity) {
        this.activity = preReadStoryActivity;
    }

    public void run() {
        int tmpProgress = this.activity.progressBar.getProgress();
        this.activity.progressBar.setProgress(tmpProgress + 3);
        this.activity.progressTextView.setText(this.activity.progressBar.getProgress() + " %");
        this.activity.handler.postDelayed(this, 100);
    }
}
