/*
 * Handles the app-upgrade check response from UpdateChecker.checkUpdate. It parses the update
 * fields, stores the server version under APP_VERSION and compares numeric codes from
 * parseVersionCode. If the server build is newer it opens UpdateTipActivity; otherwise it saves
 * the installed version back under APP_VERSION. Every successfully parsed reply posts
 * LoginMsgBean(10002) on the default EventBus. For a manual check, the MainActivity passed as
 * context shows toasts and has its loading dialog dismissed in onAfter.
 */
package com.solvefen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.activity.BaseActivity;
import com.activity.MainActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckCallback extends StringCallback {

    final UpdateChecker checker;
    /**
     * True only for manual checks. In that case context must be a MainActivity, since it is cast
     * to reach the loading dialog and toasts.
     */
    final boolean showToast;
    final Context context;

    UpdateCheckCallback(UpdateChecker checker, boolean showToast, Context context) {
        this.checker = checker;
        this.showToast = showToast;
        this.context = context;
    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onAfter() {
        super.onAfter();
        if (showToast) {
            ((MainActivity) context).loadingDialog.dismiss();
        }
    }

    @Override
    public void onResponse(String response) {
        LogUtil.log("app update response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                if (!jsonObject.isNull("path")) {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.desc = jsonObject.getString("desc");
                    updateInfo.forced = jsonObject.getBoolean("forced");
                    updateInfo.md5 = jsonObject.getString("md5");
                    updateInfo.path = jsonObject.getString("path");
                    updateInfo.size = jsonObject.getLong("size");
                    updateInfo.time = jsonObject.getLong("time");
                    updateInfo.version = jsonObject.getString("version");

                    // Written before the comparison. The not-newer branches overwrite it with the
                    // installed version through saveAppVersion, so it holds the server version
                    // only while an update is pending.
                    MyApplication.getInstance().editor.putString("APP_VERSION", updateInfo.version);
                    MyApplication.getInstance().editor.commit();

                    // Example: "1.8.1" parses to 1000800010000 and "1.8.0" to 1000800000000, so
                    // the server build counts as newer; equal codes take the else branch.
                    long serverVersion = checker.parseVersionCode(updateInfo.version);
                    long localVersion = checker.parseVersionCode(checker.getAppVersionName());
                    if (serverVersion > localVersion) {
                        // The tip screen opens only while the app is in the foreground and not
                        // already showing that screen, so repeated checks don't stack copies.
                        // NEW_TASK is needed because the start comes from the application context.
                        if (MyApplication.getInstance().isForeground() &&
                                !TextUtils.equals(MyApplication.getInstance().getTopActivityName(), UpdateTipActivity.class.getName())) {
                            Intent intent = new Intent(MyApplication.getInstance(), UpdateTipActivity.class);
                            intent.putExtra("data", updateInfo);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getInstance().startActivity(intent);
                        }
                        EventBus.getDefault().post(new LoginMsgBean(10002));
                    } else {
                        if (showToast)
                            ((MainActivity) context).showToast("已是最新版本");
                        checker.saveAppVersion(context);
                        EventBus.getDefault().post(new LoginMsgBean(10002));
                        // 本地版本大于等于服务器版本
                    }
                } else {
                    if (showToast)
                        ((BaseActivity) context).showToast("已是最新版本");
                    checker.saveAppVersion(context);
                    EventBus.getDefault().post(new LoginMsgBean(10002));
                }
            } else {
                if (showToast)
                    ((MainActivity) context).showToast("已是最新版本");
                checker.saveAppVersion(context);
                EventBus.getDefault().post(new LoginMsgBean(10002));
            }
        } catch (JSONException e) {
            LogUtil.log(e.toString());
        }
    }
}
