/*
 * Parsed by WeiXin.requestUserInfo through Gson, so every field name must equal its JSON key.
 */
package com.login3rd.weixin;

/** WeChat's user info (sex "1" = male), or errcode/errmsg. */
public class WXUserInfo {
	public String openid;
	public String nickname;
	public String sex;
	public String headimgurl;
	public String errcode;
	public String errmsg;

	@Override
	public String toString() {
		return "openid=" + openid + " nickname=" + nickname;
	}
}
