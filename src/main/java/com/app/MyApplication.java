/*
 * Application subclass. In onCreate it stores itself as the static instance, opens the "shucheng"
 * preferences, creates the Connection, registers the ActivityStack, prepares the SocketService
 * intent, reads device fields and initialises the image loader. Other code reaches it through
 * getInstance, which is null until onCreate has run. Login data lives in the preferences and in
 * userInfo; clearUserData wipes both and closes the connection.
 */
package com.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.bean.UserInfo;
import com.google.gson.Gson;
import com.net.Connection;
import com.net.SocketService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.TimerTask;

/** The Application: prefs, the logged-in user, the socket connection and the live activities. */
public class MyApplication extends Application {

    /**
     * Set in onCreate; static helpers such as BookUtil dereference it, so they fail if called
     * earlier.
     */
    private static MyApplication instance;

    public static String osVersion = "";
    public static String deviceModel = "";
    public static String deviceId = "";
    public static String appType = "android";

    public SharedPreferences preferences;
    /**
     * One shared Editor; callers chain their puts and call commit themselves.
     */
    public SharedPreferences.Editor editor;
    public UserInfo userInfo = new UserInfo();
    public Connection connection;
    public final ActivityStack activityStack = new ActivityStack();
    public final Gson gson = new Gson();

    public boolean isBackRun;
    public long backRunTime;
    public long foregRunTime;

    /** A delayed job of the last screen, cancelled when the app starts again. */
    public TimerTask pendingTask;

    /** Bound once a login succeeds. */
    public Intent serviceIntent;
    public boolean serviceBound;
    /**
     * Connecting does nothing here; a disconnect only clears serviceBound.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /** WeChat (stand-in SDK under stubs/) for sign-in and sharing; wxLoginFlag is 1 once a WeChat sign-in started. */
    public com.tencent.mm.sdk.openapi.IWXAPI wxApi =
            com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, com.login3rd.weixin.WeiXin.APP_ID);
    public int wxLoginFlag;

    /** The account the app knows for a "+86" number: the logged-in one when it is the stored phone, else "". */
    public String getAccountByPhone(String phone) {
        // Calls equals on phone, so phone must not be null. The match is against "+86" joined to
        // the stored value.
        return phone.equals("+86" + preferences.getString("", "")) ? getAccount() : "";
    }

    /** The status a failed request of the message screens is reported under: the server's own code. */
    public int getReturnCode(int code) {
        return code;
    }

    public boolean isForeground() {
        return !activityStack.isInBackground();
    }

    /** The class name of the top screen, or null. */
    public String getTopActivityName() {
        android.app.Activity top = activityStack.currentActivity();
        // Null only when the stack neither found nor remembered any BaseActivity.
        return top == null ? null : top.getClass().getName();
    }

    /** The single-book ad: AdInfoCallback fills it, the ad strip and PopupAdverActivity show it. */
    public static com.bean.AdInfo adInfo = new com.bean.AdInfo();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The preferences must be opened before anything calls getAccount or the BookUtil
        // settings.
        preferences = getSharedPreferences("shucheng", Context.MODE_PRIVATE);
        editor = preferences.edit();
        connection = new Connection();
        // Activities created before this registration are not tracked, so the stack starts empty.
        registerActivityLifecycleCallbacks(activityStack);
        serviceIntent = new Intent(this, SocketService.class);
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null; it is replaced so deviceId is never null.
        if (deviceId == null) {
            deviceId = "";
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The message for a server status code: string resource error_<code>, else a generic one with the code. */
    public String getErrorMessage(int code) {
        // Looks the resource up by name at run time; for example, code 404 looks for error_404.
        // getIdentifier returns 0 when no such string exists, which selects the generic text.
        int id = getResources().getIdentifier("error_" + code, "string", getPackageName());
        return id != 0 ? getString(id) : "操作失败(" + code + ")";
    }

    public String getAccount() {
        return preferences.getString("Account", "");
    }

    /** Logs the user out: forgets the stored login and user info and closes the connection. */
    public void clearUserData() {
        // commit writes synchronously, so the cleared login is stored before userInfo is reset and
        // the connection is closed. LoginType becomes 0 and auto-login is switched off.
        editor.putString("Account", "").putString("Token", "").putString("", "")
                .putString("OpenID", "").putString("OpenToken", "").putInt("LoginType", 0).putBoolean("isAutoLogin", false).commit();
        // A fresh UserInfo rather than null, so readers see empty strings and zeros instead of
        // failing.
        userInfo = new UserInfo();
        connection.close();
    }

    public void clearPendingTask() {
        pendingTask = null;
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
