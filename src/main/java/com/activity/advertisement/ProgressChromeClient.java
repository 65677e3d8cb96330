/*
 * Copies the ad WebView's load progress, from 0 to 100, into the given bar on each change. The bar
 * shows while the value is below 100 and hides at 100, so progress that drops below 100 again
 * shows it once more.
 */
package com.activity.advertisement;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the ad page's load progress; the bar goes away once the page is in.
 */
class ProgressChromeClient extends WebChromeClient {
	final AdvertisementActivity activity;
	final ProgressBar bar;

	ProgressChromeClient(AdvertisementActivity activity, ProgressBar bar) {
		this.activity = activity;
		this.bar = bar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		bar.setProgress(newProgress);
		bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
	}
}
