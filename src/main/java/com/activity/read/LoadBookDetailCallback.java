/*
 * Supplies the share dialog's text and picture; errors at any point are only printed and leave
 * shareSubtitle and the thumbnail as they were.
 */
package com.activity.read;

import android.text.TextUtils;

import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

/** Reply of /book/h5/getbookdetail: the share text (desc.sharetext), and a cover, when given, fetched as the share picture. */
class LoadBookDetailCallback extends StringCallback {
	final ReadStoryActivity activity;

	LoadBookDetailCallback(ReadStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(okhttp3.Call call, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onResponse(String response) {
		LogUtil.log("bookdetail:" + response);
		try {
			JSONObject json = new JSONObject(response);
			JSONObject desc = json.optJSONObject("desc");
			// optBoolean and optJSONObject give false and null for missing keys, so only a body
			// that is not JSON reaches the catch.
			if (json.optBoolean("result") && desc != null) {
				// A reply without sharetext sets the subtitle to the empty string rather than
				// keeping the old one.
				activity.shareSubtitle = desc.optString("sharetext", "");
				String cover = desc.optString("cover", "");
				if (!TextUtils.isEmpty(cover))
					activity.fetchUrl(cover);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
