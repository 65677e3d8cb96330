/*
 * Drives the book page's progress bar from the WebView's load progress, and lets network images
 * load once loading completes.
 */
package com.activity.bookInfo;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

class BookDescChromeClient extends WebChromeClient {
    final BookDescActivity activity;
    final ProgressBar progressBar;
    final WebSettings settings;

    BookDescChromeClient(BookDescActivity bookDescActivity, ProgressBar bar, WebSettings webSettings) {
        this.activity = bookDescActivity;
        this.progressBar = bar;
        this.settings = webSettings;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        this.progressBar.setProgress(newProgress);
        // At 100 the bar hides and setBlockNetworkImage(false) allows images. If a block was set
        // earlier on these settings, it lasts until the page reports completion.
        if (newProgress == 100) {
            this.progressBar.setVisibility(View.GONE);
            this.settings.setBlockNetworkImage(false);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
