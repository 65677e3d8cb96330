/*
 * Bridge WebView client for the book page. It makes the WebView visible once a page finishes, and
 * shows the screen's error layout when loading fails.
 */
package com.activity.bookInfo;

import android.view.View;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

class BookDescWebViewClient extends BridgeWebViewClient {
    final BookDescActivity activity;

    BookDescWebViewClient(BookDescActivity bookDescActivity, BridgeWebView bridgeWebView) {
        super(bridgeWebView);
        this.activity = bookDescActivity;
    }

    public void onPageFinished(WebView view, String url) {
        // The super call keeps BridgeWebViewClient's own page-finished work ahead of showing the
        // view.
        super.onPageFinished(view, url);
        view.setVisibility(View.VISIBLE);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.activity.errorLayout.setVisibility(View.VISIBLE);
    }
}
