/* Part of the QQ SDK stand-in (see com.tencent.tauth.Tencent): the signed-in session that user-info calls use. */
package com.tencent.connect.auth;

public class QQToken {
    public final String openId;
    public final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
