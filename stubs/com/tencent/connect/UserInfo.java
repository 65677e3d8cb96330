/* Part of the QQ SDK stand-in (see com.tencent.tauth.Tencent): getUserInfo(listener) fetches the signed-in QQ user's profile. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject user = Tencent.userInfo(token);
        if (user == null) {
            listener.onError(new UiError(100030, "not signed in", null));
        } else {
            listener.onComplete(user);
        }
    }
}
