/*
 * Maps QQ's sign-in JSON to fields by name using the application's shared Gson.
 */
package com.login3rd.qq;

import com.app.MyApplication;

/** QQ's sign-in answer. */
public class QQLogin {
	public String openid;
	public String access_token;
	public long expires_in;

	public static QQLogin fromJson(String json) {
		return MyApplication.getInstance().gson.fromJson(json, QQLogin.class);
	}
}
