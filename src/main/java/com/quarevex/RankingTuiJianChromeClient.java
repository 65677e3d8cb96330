/*
 * Forwards load progress to RankingTuiJianFragment's progress bar. At 100 it lifts the
 * network-image block on the WebSettings it was given, so images load once the page is in.
 */
package com.quarevex;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Shows the page's load progress, and lets the page's images load once its text is in.
 */
class RankingTuiJianChromeClient extends WebChromeClient {
	final RankingTuiJianFragment fragment;
	final WebSettings settings;

	RankingTuiJianChromeClient(RankingTuiJianFragment fragment, WebSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			// Nothing here sets the block again, so later loads in the same view fetch images
			// right away.
			settings.setBlockNetworkImage(false);
		}
	}
}
