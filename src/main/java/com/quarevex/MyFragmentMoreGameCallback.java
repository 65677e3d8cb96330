/*
 * Parses the more-games response as JSON and stores its url and version on the MyFragment it was
 * built for. Network or parse errors are only printed; if version is missing, the url has already
 * been set.
 */
package com.quarevex;

import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's more-games entry: its page address and version, opened by the more-games row.
 */
class MyFragmentMoreGameCallback extends StringCallback {
	final MyFragment myFragment;

	MyFragmentMoreGameCallback(MyFragment myFragment) {
		this.myFragment = myFragment;
	}

	@Override
	public void onError(okhttp3.Call call, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onResponse(String response) {
		LogUtil.log("moregame:" + response);
		try {
			JSONObject object = new JSONObject(response);
			myFragment.moreGameUrl = object.getString("url");
			myFragment.moreGameVersion = object.getString("version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
