/*
 * Drives RankingZuixinFragment's views through each page load. At the start the progress bar
 * shows. When the page finishes, the bar hides and the pull-to-refresh ends; unless an error
 * arrived, the page is also shown and marked loaded.
 */
package com.quarevex;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * Shows the progress bar while the page loads, the page once loaded, and the retry view on an error.
 */
class RankingZuixinWebViewClient extends BridgeWebViewClient {
	final RankingZuixinFragment fragment;
	/**
	 * Set by onReceivedError and cleared at each page start, because onPageFinished also follows a
	 * failed load and must know whether to show the page.
	 */
	private boolean failed;

	RankingZuixinWebViewClient(RankingZuixinFragment fragment, BridgeWebView webView) {
		super(webView);
		this.fragment = fragment;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		failed = false;
		fragment.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.progressBar.setVisibility(View.GONE);
		fragment.refreshLayout.refreshComplete();
		if (!failed) {
			fragment.isLoaded = true;
			fragment.webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		failed = true;
		// errorCount only grows here, once per error reported for a load.
		fragment.errorCount++;
		fragment.webView.setVisibility(View.INVISIBLE);
		fragment.emptyLayout.setVisibility(View.VISIBLE);
	}
}
