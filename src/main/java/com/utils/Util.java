package com.utils;

import android.content.Context;
import android.text.TextUtils;

import com.app.MyApplication;
import com.common.Constant;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** App-wide helpers. */
public class Util {

    /** A user is logged in while an account is stored. */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(MyApplication.getInstance().preferences.getString("Account", ""));
    }

    /** The platform build works online (server records and settings); single-book builds read offline. */
    public static boolean isNetMode() {
        return Constant.packageType == Constant.PackageType.PLATFORM;
    }

    /** Usage reports of the platform build. */
    public static boolean isReportEnabled() {
        return isNetMode();
    }

    /** True while the socket is not connected: a login first sends 4112 and waits for onNetEvent(4112). */
    public static boolean needConnect() {
        return !MyApplication.getInstance().connection.isConnected();
    }

    public static String getAndroidId() {
        return MyApplication.deviceId;
    }

    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isAppInBackground(Context context) {
        return MyApplication.getInstance().isBackRun;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----
    /** The phone patterns expect the "+86" the requests put in front; the fields hold the bare number. */
    public static boolean matches(String phone, String regex) {
        return (phone.startsWith("+86") ? phone : "+86" + phone).matches(regex);
    }

    /** The password as the server keeps it (MD5, hex), sent RSA-encrypted. */
    public static String encodePassword(String password) {
        return md5(password);
    }


    // ---- shop ----


    // ---- book ----


    // ---- reader ----


    // ---- main ----


    // ---- update ----


    // ---- single ----

}
