/*
 * Gson target for the token reply, so every field name must equal its JSON key.
 */
package com.login3rd.weixin;

/** WeChat's answer to the sign-in code: the user's open id and access token, or errcode/errmsg. */
public class WXAccessToken {
	public String access_token;
	public String openid;
	public String errcode;
	public String errmsg;

	@Override
	public String toString() {
		// Prints only openid and errcode, keeping access_token out of the text.
		return "openid=" + openid + " errcode=" + errcode;
	}
}
