/*
 * Stand-in for the Xiaomi game SDK's entry point (com.xiaomi.gamecenter.sdk; not served by any registry).
 * A sign-in and billing service that is not rebuilt:
 * sign-in answers "cancelled" (-12) and a payment answers "cancelled" (-18004), unless a test's own
 * call (signIn / setPayResult) makes it sign a user in or report a payment.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

public class MiCommplatform {
    private static MiCommplatform instance;
    private MiAccountInfo account;
    private MiAccountInfo signInAccount;
    private int payResult = -18004;

    /** The SDK's singleton. */
    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /** Whether a Xiaomi account is signed in. */
    public boolean isMiAccountLogin() {
        return account != null;
    }

    /** Sign-in: tells the listener the result code (0 = signed in) and the account. */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        account = signInAccount;
        listener.finishLoginProcess(account != null ? 0 : -12, account);
    }

    /** Offline payment: tells the listener the result code (0 = paid). */
    public void miUniPayOffline(Activity activity, MiBuyInfoOffline info, OnPayProcessListener listener) {
        // info is ignored and nothing is charged, unlike the SDK's payment screen; the code
        // depends only on sign-in state and setPayResult.
        listener.finishPayProcess(account != null ? payResult : -102);
    }

    /** For tests only: the next sign-in signs this account in. */
    public static void signIn(MiAccountInfo account) {
        getInstance().signInAccount = account;
    }

    /** For tests only: the code the next payments answer. */
    public static void setPayResult(int code) {
        getInstance().payResult = code;
    }
}
