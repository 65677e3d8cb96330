/*
 * Builds JSON strings from separate fields through one stateless shared instance.
 */
package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON texts the screens hand each other. */
public class JsonUtils {

	private static final JsonUtils instance = new JsonUtils();

	public static JsonUtils getInstance() {
		return instance;
	}

	/** A WeChat or QQ user as Register3rdActivity reads it (extra "binding_phone"); "" when it can't be built. */
	public String build3rdUserInfo(String nickName, String gender, String headUrl, String birthYear,
			String birthMonth, String birthDay, String loginType, String openId, String openToken) {
		// JSONObject.put with a null value removes the key, so a null argument is left out of the
		// text rather than written as null. All values are stored as strings.
		try {
			return new JSONObject().put("NickName", nickName).put("Gender", gender).put("HeadUrl", headUrl)
					.put("BirthYear", birthYear).put("BirthMonth", birthMonth).put("BirthDay", birthDay)
					.put("LoginType", loginType).put("OpenID", openId).put("OpenToken", openToken).toString();
		} catch (JSONException e) {
			// On failure the stack trace is printed and "" is returned, which callers must treat
			// as no data.
			e.printStackTrace();
			return "";
		}
	}
}
