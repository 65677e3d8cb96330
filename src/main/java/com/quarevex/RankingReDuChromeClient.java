/*
 * Forwards the WebView's load progress, from 0 to 100, to the RankingReDuFragment's progress bar;
 * RankingReDuWebViewClient shows and hides that bar.
 */
package com.quarevex;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress on the fragment's progress bar.
 */
class RankingReDuChromeClient extends WebChromeClient {
	final RankingReDuFragment fragment;

	RankingReDuChromeClient(RankingReDuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.progressBar.setProgress(newProgress);
	}
}
