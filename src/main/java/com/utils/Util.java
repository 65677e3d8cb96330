/*
 * Static helpers used across the app. The login and build-type checks read the MyApplication
 * preferences and Constant; the rest hash, convert or unpack data, throttle clicks and launch the
 * package installer. Nothing is cached except the last click time, so each check reflects the
 * preferences at the moment it is called.
 */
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
        // TextUtils.isEmpty treats a missing Account and an empty one the same way.
        return !TextUtils.isEmpty(MyApplication.getInstance().preferences.getString("Account", ""));
    }

    /** A logged-in user of the platform build works online (server records and settings); others read offline. */
    public static boolean isNetMode() {
        // Both conditions must hold: a platform build with nobody logged in still counts as
        // offline.
        return Constant.packageType == Constant.PackageType.PLATFORM && isLoggedIn();
    }

    /** Usage reports of the platform build. */
    public static boolean isReportEnabled() {
        return Constant.packageType == Constant.PackageType.PLATFORM;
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
        // Delegates to the application's activity stack; context is not consulted.
        return MyApplication.getInstance().activityStack.isInBackground();
    }

    public static String md5(String text) {
        try {
            // BigInteger with signum 1 reads the digest as a positive number, and %032x pads
            // leading zeros, so the result is always 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone patterns expect the "+86" the requests put in front; the fields hold the bare number, so one typed
     * with "+86" does not match (it would go out as "+86+86…").
     */
    public static boolean matches(String phone, String regex) {
        // The regex must match the whole string: phone "13800000000" is tested as
        // "+8613800000000".
        return ("+86" + phone).matches(regex);
    }

    /** The password as the server keeps it (MD5, hex), sent RSA-encrypted. */
    public static String encodePassword(String password) {
        // The result equals md5(password): 32 hex characters.
        return md5(password);
    }

    /**
     * Shared by every caller of isFastDoubleClick, so a click on one button followed within 500 ms
     * by a click on another also counts as fast.
     */
    private static long lastClickTime;

    /** True for a second click within half a second of the last one. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The bound is strict: clicks at 1000 and 1400 give true, clicks at 1000 and 1500 give
        // false. The first call compares with 0 and is never fast, and every call, fast or not,
        // becomes the new reference.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** The bitmap as PNG bytes (a share thumbnail); {@code recycle} frees the bitmap afterwards. */
    public static byte[] bmpToByteArray(android.graphics.Bitmap bitmap, boolean recycle) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bitmap is recycled only after
        // its bytes are in the stream.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static android.graphics.Bitmap scaleBitmap(android.graphics.Bitmap bitmap, double width, double height) {
        // The double sizes are truncated toward zero (99.9 becomes 99); true turns on filtering
        // while scaling.
        return android.graphics.Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    public static java.util.BitSet toBitSet(long value) {
        // The long fills bits 0 to 63: 5 sets bits 0 and 2.
        return java.util.BitSet.valueOf(new long[] { value });
    }

    public static long toLong(java.util.BitSet bits) {
        long[] words = bits.toLongArray();
        // toLongArray drops trailing zero words, so an empty BitSet gives an empty array and 0.
        // Bits above 63 are ignored, and a negative long round-trips because bit 63 stays in the
        // first word.
        return words.length > 0 ? words[0] : 0L;
    }

    /** The web server of the server list: http://WebSrv:WebSrv_Port */
    public static String getServerUrl() {
        return "http://" + MyApplication.getInstance().preferences.getString("WebSrv", "") + ":"
                + MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
    }

    /** A version name as a number, dots dropped: 1.8.0 -> 180. */
    public static int versionToInt(String versionName) {
        // Any non-digit left after the dots are removed makes parseInt throw
        // NumberFormatException, while "" and "..." give 0. Digits are not aligned per part, so
        // "1.10.0" gives 1100 and "1.9" gives 19.
        String digits = versionName.replaceAll("\\.", "");
        return digits.length() > 0 ? Integer.parseInt(digits) : 0;
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int max, int min) {
        // Note the order, max first. With max 5 and min 2 the span is 4, Math.random()*4 lies in
        // [0, 4), and the cast gives 0 to 3, so the result is 2 to 5. The long arithmetic keeps
        // the span from overflowing when it exceeds the int range, as for the full int range
        // (2^32).
        return (int) (min + (long) (Math.random() * ((long) max - min + 1)));
    }

    /** The file's MD5 in hex, or null when it can't be read. */
    public static String getFileMd5(java.io.File file) {
        // Any failure returns null, a missing file included; try-with-resources closes the stream
        // either way.
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at the end, so an empty file gives the digest of empty input.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }

    /** Hands the APK to the system installer. */
    public static void installApk(Context context, java.io.File apkFile) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        // Uri.fromFile gives the installer a file: URI to open.
        intent.setDataAndType(android.net.Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Unpacks the zip file into the folder (made if missing). */
    public static void unzip(String zipPath, String destDir) throws java.io.IOException {
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zipPath))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry name is resolved under destDir as written in the archive, subfolders
                // included.
                java.io.File file = new java.io.File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are also made for files, because an archive need not list a
                // directory entry before the files in it.
                file.getParentFile().mkdirs();
                try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // in.read returns only the current entry's bytes and then -1, so each pass of
                    // the outer loop copies exactly one entry.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** The ZhangYue channel (Constant.testTag): readers sign in with a ZhangYue account, the book is read online. */
    public static boolean isOpenLoginChannel() {
        // Compares Constant.testTag with channelTag; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(Constant.testTag, com.common.ZhangYueConstant.channelTag);
    }

    /** The Xiaomi channel (Constant.testTag "h_mi"): tickets and purchases are kept with the Xiaomi account. */
    public static boolean isMiChannel() {
        // A plain string comparison with "h_mi"; a null testTag gives false.
        return TextUtils.equals(Constant.testTag, "h_mi");
    }
}
