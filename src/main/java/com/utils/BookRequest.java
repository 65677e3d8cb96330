/*
 * Sends a form POST the moment a BookRequest is constructed and reports the outcome through the
 * given ResultCallback. The host and port come from the WebSrv and WebSrv_Port preferences. With
 * either one unset, the failure is reported synchronously, before the constructor returns, and
 * nothing is sent.
 */
package com.utils;

import com.app.MyApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

/** Posts {@code params} to {@code path} on the web server (prefs WebSrv/WebSrv_Port) as soon as it is made. */
public class BookRequest {

	public BookRequest(String path, Map<String, String> params, final ResultCallback callback) {
		String server = MyApplication.getInstance().preferences.getString("WebSrv", "");
		int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		// An empty host and a port of 0 both count as no server; every failure in this class uses
		// status -1.
		if (server.isEmpty() || port == 0) {
			callback.onFailure(-1, "no web server");
			return;
		}
		PostFormBuilder builder = OkHttpUtils.post().url("http://" + server + ":" + port + path);
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.addParams(param.getKey(), param.getValue());
		}
		// Connect, read and write each time out after 5000 ms, and a timeout arrives through
		// onError.
		builder.build().connTimeOut(5000).readTimeOut(5000).writeTimeOut(5000).execute(new StringCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e) {
				// String.valueOf turns the exception into its class name and message; the status
				// is the same -1 as in the missing-server case.
				callback.onFailure(-1, String.valueOf(e));
			}

			@Override
			public void onResponse(String response) {
				callback.onSuccess(response);
			}
		});
	}
}
