/*
 * Turns every download the ad page's WebView requests into an ACTION_VIEW intent for its URL, so
 * the system picks the app that opens it. The user agent, content disposition, MIME type and size
 * are not passed on.
 */
package com.activity.advertisement;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download the ad page starts (an app to install) is handed to the system's browser.
 */
class AdDownloadListener implements DownloadListener {
	final AdvertisementActivity activity;

	AdDownloadListener(AdvertisementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
