/*
 * Plain holder whose public fields are filled from the user-info reply.
 */
package com.login3rd.qq;

/** QQ's user info: nickname, gender ("男"/"女") and avatar URL. */
public class QQUserInfo {
	public String nickname;
	public String gender;
	public String figureUrl;
}
