/*
 * Static settings: mutable strings that code and tests may change at run time, and final storage
 * paths under one root on external storage. Every path builds on ROOT, so changing it moves books,
 * styles, images, updates and resources together.
 */
package com.common;

import android.os.Environment;

/** App-wide settings. {@link #packageType} says which build this is; PLATFORM is the multi-book app. */
public class Constant {

    public enum PackageType { PLATFORM, STAY, DREAM, SHOUMU, JINDI, SIWANG }

    /** The build: PLATFORM here; a single-book build sets another type (tests set it as such a build would). */
    public static PackageType packageType = PackageType.PLATFORM;

    /** Where the app asks for its server list: the stand-in server on this machine (a setting, see README). */
    public static String srvListUrl = "http://127.0.0.1:8090/server/list";

    /** The channel tag sent with logins and reports. */
    public static String testTag = "h_default";
    /** The product id sent with reports and single-book requests. */
    public static String PID = "1";
    /** 1 hides ads (review mode). */
    public static int mode = 0;
    /** The download page the single-book ads fall back to. */
    public static String websiteUrl = "http://127.0.0.1:8091/";
    /** From /book/single/config: the QQ group tip and its key. */
    public static String promptText = "";
    public static String apiKey = "";
    /** What the app calls its coins. */
    public static String coinLabel = "馒头币";

    /**
     * Evaluated once, when the class loads; the external storage directory is read then, not on
     * each use.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shucheng";
    public static final String booksDir = ROOT + "/books";
    /**
     * BOOK_PATH equals booksDir; both name the same directory.
     */
    public static final String BOOK_PATH = booksDir;
    public static final String stylesDir = ROOT + "/styles";
    public static final String IMAGE_CACHE_PATH = ROOT + "/images";

    /** WeChat's web API (sign-in code to token, user info): the stand-in server on this machine (a setting). */
    public static String wxApiUrl = "http://127.0.0.1:8090";

    /** Where the platform's more-games list is served (this machine, the stand-in server's HTTP port). */
    public static String moreGameSrv = "http://127.0.0.1:8090";

    /** Downloads of the app update and the resource pack; the resource pack is unpacked into resourceCacheDir. */
    public static final String updateDir = ROOT + "/update";
    /**
     * Both download files sit in updateDir, which must exist before anything writes to them.
     */
    public static final String updateApkPath = updateDir + "/shucheng.apk";
    public static final String resourceZipPath = updateDir + "/resource.zip";
    public static final String resourceCacheDir = ROOT + "/resource";
}
