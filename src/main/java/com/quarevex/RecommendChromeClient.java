/*
 * Forwards the WebView's load progress, from 0 to 100, to RecommendFragment's progress bar;
 * RecommendWebViewClient shows and hides that bar.
 */
package com.quarevex;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress on the fragment's progress bar.
 */
class RecommendChromeClient extends WebChromeClient {
	final RecommendFragment fragment;

	RecommendChromeClient(RecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.progressBar.setProgress(newProgress);
	}
}
