/*
 * Turns a WeChat sign-in code into a token, and then into user info, through two asynchronous
 * OkHttp GETs, reporting each step on the default EventBus. The caller sets the order: onLoginCode
 * first, then requestUserInfo with the token and open id taken from the type-1 message.
 */
package com.login3rd.weixin;

import com.app.MyApplication;
import com.bean.MsgBean;
import com.common.Constant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

/**
 * WeChat sign-in after WeChat's answer: the code becomes the user's access token and open id, and the token
 * gets the user's info, both from WeChat's web API (Constant.wxApiUrl). Each result goes to LoginActivity as
 * MsgBean "3rd_login_receiver": receiver_type 1 token, 2 user info, 3 failed.
 */
public class WeiXin {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	private static final WeiXin instance = new WeiXin();

	public static WeiXin getInstance() {
		return instance;
	}

	public void onLoginCode(String code) {
		OkHttpUtils.get().url(Constant.wxApiUrl + "/sns/oauth2/access_token").addParams("appid", APP_ID)
				.addParams("secret", APP_SECRET).addParams("code", code)
				.addParams("grant_type", "authorization_code").build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// A network failure becomes receiver_type 3 with code -1. An answer that
						// carries errcode still arrives as type 1, so receivers have to check
						// errcode themselves.
						onLoginError(-1);
					}

					@Override
					public void onResponse(String response) {
						// Gson throws if the reply is not valid JSON, in which case post is never
						// reached.
						post(1, "weixin_access_token", MyApplication.getInstance().gson.fromJson(response, WXAccessToken.class));
					}
				});
	}

	public void onLoginError(int errCode) {
		post(3, "weixin_login_error_code", errCode);
	}

	public void requestUserInfo(String accessToken, String openId) {
		OkHttpUtils.get().url(Constant.wxApiUrl + "/sns/userinfo").addParams("access_token", accessToken)
				.addParams("openid", openId).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						onLoginError(-1);
					}

					@Override
					public void onResponse(String response) {
						post(2, "weixin_user_info", MyApplication.getInstance().gson.fromJson(response, WXUserInfo.class));
					}
				});
	}

	private void post(int type, String key, Object value) {
		// Every message carries receiver_type plus one payload key: type 2, for example, holds a
		// WXUserInfo under "weixin_user_info".
		MsgBean msg = new MsgBean("3rd_login_receiver");
		msg.put("receiver_type", type);
		msg.put(key, value);
		EventBus.getDefault().post(msg);
	}
}
