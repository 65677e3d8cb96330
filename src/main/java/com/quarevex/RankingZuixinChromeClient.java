/*
 * Forwards the WebView's load progress, from 0 to 100, to RankingZuixinFragment's progress bar;
 * RankingZuixinWebViewClient shows and hides that bar.
 */
package com.quarevex;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress on the fragment's progress bar.
 */
class RankingZuixinChromeClient extends WebChromeClient {
	final RankingZuixinFragment fragment;

	RankingZuixinChromeClient(RankingZuixinFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.progressBar.setProgress(newProgress);
	}
}
