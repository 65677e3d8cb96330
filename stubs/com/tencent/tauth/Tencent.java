/*
 * Stand-in for the QQ SDK (com.tencent.tauth, a sign-in service no registry serves), with the members the app
 * calls: isSessionValid, getOpenId, getAccessToken, getQQToken (the session token), login(activity, scope,
 * listener) and logout(context). A sign-in answers "cancelled" unless a test's own
 * call, signInNext(...), makes QQ's user confirm it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
    private static JSONObject nextUser;
    /** The QQ users that signed in, by access token: what QQ's user-info call answers. */
    private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

    private String openId;
    private String accessToken;

    private Tencent() {
    }

    /** For tests: QQ's user {@code openId} confirms the next sign-in. */
    public static void signInNext(String openId, String accessToken, String nickname, String gender, String figureUrl) {
        try {
            nextUser = new JSONObject().put("openid", openId).put("access_token", accessToken)
                    .put("nickname", nickname).put("gender", gender).put("figureurl_qq_2", figureUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            instances.put(appId, tencent);
        }
        return tencent;
    }

    /**
     * No expiry is checked, so expires_in has no effect; the SDK's check also fails once the token
     * has expired.
     */
    public boolean isSessionValid() {
        return openId != null && users.containsKey(accessToken);
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    /**
     * Answers at once on the caller's thread and ignores activity and scope; the SDK opens QQ or a
     * web page and calls the listener later, through onActivityResultData.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject user = nextUser;
        nextUser = null;
        if (user == null) {
            listener.onCancel();
            return 0;
        }
        openId = user.optString("openid");
        accessToken = user.optString("access_token");
        users.put(accessToken, user);
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", accessToken).put("expires_in", 7776000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public void logout(Context context) {
        users.remove(accessToken);
        openId = null;
        accessToken = null;
    }

    /** QQ's user-info answer for a signed-in session, or null. */
    public static JSONObject userInfo(QQToken token) {
        return token == null ? null : users.get(token.accessToken);
    }
}
