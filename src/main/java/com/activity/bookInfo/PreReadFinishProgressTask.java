/*
 * Runnable that sets the pre-read progress bar to 100 and shows the bar's resulting value in the
 * percentage label. It does not reschedule itself.
 */
package com.activity.bookInfo;

class PreReadFinishProgressTask implements Runnable {
    final PreReadStoryActivity activity;

    PreReadFinishProgressTask(PreReadStoryActivity preReadStoryActivity){
        this.activity = preReadStoryActivity;
    }

    public void run() {
        this.activity.progressBar.setProgress(100);
        this.activity.progressTextView.setText(this.activity.progressBar.getProgress() + " %");
    }
}
