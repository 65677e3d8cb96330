/*
 * Handles the update-now tap. If an APK already sits at Constant.updateApkPath and its MD5 matches
 * the offer's, it is installed at once; otherwise UpdateService is started with the offer to
 * download it. Either way the activity closes first.
 */
package com.solvefen;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.app.MyApplication;
import com.common.Constant;
import com.utils.Util;

import java.io.File;

class UpdateNowClickListener implements View.OnClickListener {

    final UpdateTipActivity activity;

    UpdateNowClickListener(UpdateTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean startService = true;
        File file = new File(Constant.updateApkPath);
        if (file.exists()) {
            String md5 = Util.getFileMd5(file);
            // An empty checksum or a mismatch, such as an incomplete earlier file, falls through
            // to a new download; the case of the hex digits is ignored.
            if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(activity.updateInfo.md5)) {
                activity.finish();
                Util.installApk(activity, file);
                startService = false;
            }
        }
        if (startService) {
            activity.finish();
            Intent intentService = new Intent(MyApplication.getInstance(), UpdateService.class);
            intentService.putExtra("data", activity.updateInfo);
            activity.startService(intentService);
        }
    }
}
