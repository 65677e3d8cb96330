/*
 * Builds and sends the app-upgrade and resource-update requests, and supplies the device and
 * version values they carry. checkUpdate posts to /AppUpgrade and hands the reply to
 * UpdateCheckCallback; checkResUpdate posts to /updateresource and hands it to ResCheckCallback.
 * Both return early when the stored WebSrv host or port is missing. parseVersionCode turns version
 * names into comparable numbers, while getResVersion and saveAppVersion read and write preferences
 * that the callbacks and download tasks also use.
 */
package com.solvefen;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.activity.MainActivity;
import com.app.MyApplication;
import com.common.Constant;
import com.utils.LogUtil;
import com.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

public class UpdateChecker {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static UpdateChecker instance = null;

    private UpdateChecker() {

    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    /**
     * 检测apk升级，在http callback回调中判断是否立即升级
     *
     * @param isManual 是否为手动请求，true 时显示加载框及提示
     */
    public void checkUpdate(final Context context, final boolean isManual) {

        // An empty WebSrv or a port of 0 stops the check before any request and before the loading
        // dialog is shown, so no dialog is left open.
        String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
        int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
        if (TextUtils.isEmpty(webSrv) || port == 0) {
            LogUtil.log("网址有误");
            return;
        }

        // UpdateCheckCallback.onAfter dismisses this dialog; a manual check therefore needs a
        // MainActivity as context.
        if (isManual) {
            ((MainActivity) context).loadingDialog.show("加载中...");
        }

        OkHttpUtils.post()
                .url(Util.getServerUrl() + "/AppUpgrade")
                .addParams("ostype", "2")
                .addParams("osversion", getOsVersion())
                .addParams("appversion", getAppVersionName())
                .addParams("devcode", getDeviceId())
                .addParams("phonetype", getPhoneModel())
                .addParams("pid", Constant.testTag)
                .addParams("appname", getAppLabel())
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new UpdateCheckCallback(this, isManual, context));
    }

    /**
     * 检测资源文件更新
     */
    public void checkResUpdate() {
        String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
        int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
        if (TextUtils.isEmpty(webSrv) || port == 0) {
            LogUtil.log("网址有误");
            return;
        }

        OkHttpUtils.post()
                .url(Util.getServerUrl() + "/updateresource")
                .addParams("ostype", "2")
                .addParams("osversion", getOsVersion())
                .addParams("appversion", getAppVersionName())
                .addParams("devcode", getDeviceId())
                .addParams("phonetype", getPhoneModel())
                .addParams("resversion", getResVersion())
                .build()
                .connTimeOut(5000L)
                .readTimeOut(5000L)
                .writeTimeOut(5000L)
                .execute(new ResCheckCallback(this));
    }

    public String getOsVersion() {
        //系统版本信息
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取AppVersionName
     */
    public String getAppVersionName() {
        // Stays empty if the package lookup throws, and parseVersionCode maps an empty name to 0.
        String appVersionName = "";
        try {
            PackageInfo packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(
                    MyApplication.getInstance().getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    /**
     * 将app版本名字转版本号，前四段各占四位（段中非数字及其后不计，超过 9999 按 9999），
     * 如 1.8.0 -> 1000800000000，1.8.1-beta -> 1000800010000
     * @param versionName 版本名字
     * @return 版本号
     */
    public long parseVersionCode(String versionName) {
        long versionCode = 0;
        // Example: "1.8.1-beta" splits into "1", "8" and "1-beta". replaceFirst strips from the
        // first non-digit, so the segments give 1, 8 and 1, and the missing fourth segment gives
        // 0. The loop yields ((1*10000+8)*10000+1)*10000+0 = 1000800010000.
        String[] parts = versionName.split("\\.");
        for (int i = 0; i < 4; i++) {
            String digits = i < parts.length ? parts[i].replaceFirst("\\D.*", "") : "";
            // Segments longer than four digits become 9999, so Integer.parseInt never sees more
            // than four digits and the largest result, 9999999999999999, fits in a long. A segment
            // starting with a non-digit, such as "v2", counts as 0, and any fifth segment is
            // ignored.
            versionCode = versionCode * 10000 + (digits.isEmpty() ? 0 : digits.length() > 4 ? 9999 : Integer.parseInt(digits));
        }
        return versionCode;
    }

    /**
     * 获取设备的（唯一）ID
     */
    public String getDeviceId() {
        String deviceId = "";
        // A value in MyApplication.deviceId takes priority. Otherwise the IMEI from
        // TelephonyManager is used with an "IMEI-" prefix, or just "IMEI-" when it is null.
        if (MyApplication.deviceId != null) {
            deviceId = MyApplication.deviceId;
        } else if (deviceId == null || deviceId.length() <= 0) {
            TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            deviceId = "IMEI-" + (imei == null ? "" : imei);
        }
        return deviceId;
    }

    public String getPhoneModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;//手机厂商 品牌
    }

    public static String getResVersion() {
        File dir = new File(Constant.resourceCacheDir);
        // A missing or empty cache directory reports "0" whatever is stored, so clearing the cache
        // makes the next check request the resources again.
        if (!dir.isDirectory() || dir.list().length == 0) {
            return "0";
        }
        return MyApplication.getInstance().preferences.getString("RES_VERSION_KEY", "0");
    }

    /**
     * 获取app应用名字
     */
    public static String getAppLabel() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try
        {
            packageManager = MyApplication.getInstance().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(MyApplication.getInstance().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            applicationInfo = null;
        }
        String applicationLabel = (String) packageManager.getApplicationLabel(applicationInfo);
        return TextUtils.isEmpty(applicationLabel) ? "" : applicationLabel;
    }

    /**
     * 保存本地安装的apk版本号
     */
    public void saveAppVersion(Context context) {
        // Falls back to an empty string if the package lookup fails, and that empty value is still
        // stored under APP_VERSION.
        String appVersionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().editor.putString("APP_VERSION", appVersionName);
        MyApplication.getInstance().editor.commit();
    }
}
