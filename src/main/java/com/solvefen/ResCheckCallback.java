/*
 * Handles the resource-update check response from UpdateChecker.checkResUpdate. The server may
 * report success with a download path and a version different from the local one; in that case it
 * starts UpdateResService with the parsed UpdateInfo as the "data" extra. Every other outcome only
 * logs.
 */
package com.solvefen;

import android.content.Intent;
import android.text.TextUtils;

import com.app.MyApplication;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

class ResCheckCallback extends StringCallback {

    final UpdateChecker checker;

    ResCheckCallback(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(String response) {
        LogUtil.log("app res response:" + response);

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                if (!jsonObject.isNull("path")) {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.version = jsonObject.getString("version");
                    updateInfo.path = jsonObject.getString("path");
                    updateInfo.md5 = jsonObject.getString("md5");

                    // Any difference triggers a download, not only a higher version. getResVersion
                    // returns "0" while the cache directory is empty, so any other server version
                    // then forces a fresh download.
                    if (!TextUtils.equals(updateInfo.version, UpdateChecker.getResVersion())) {
                        Intent intent = new Intent(MyApplication.getInstance(), UpdateResService.class);
                        intent.putExtra("data", updateInfo);
                        MyApplication.getInstance().startService(intent);

                    } else {
                        LogUtil.log("资源文件为最新");
                    }
                } else {
                    LogUtil.log("资源文件为最新");
                }
            } else {
                LogUtil.log("资源文件为最新");
            }
        } catch (JSONException e) {
            LogUtil.log(e.toString());
        }
    }
}
