/*
 * Handles the confirm button of a forced update. An APK already at Constant.updateApkPath whose
 * MD5 matches updateInfo.md5 is installed at once; otherwise the dialog content is hidden, the
 * progress dialog is shown and a ForcedDownloadTask is started.
 */
package com.solvefen;

import android.text.TextUtils;
import android.view.View;

import com.common.Constant;
import com.utils.Util;

import java.io.File;

class ForceUpdateClickListener implements View.OnClickListener {

    final UpdateTipActivity activity;

    ForceUpdateClickListener(UpdateTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        File file = new File(Constant.updateApkPath);
        boolean result = false;
        if (!file.exists()) {
            result = true;
        } else {
            String md5 = Util.getFileMd5(file);
            if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(activity.updateInfo.md5)) {
                // Marks the download finished, so UpdateTipActivity.onResume restores the layout
                // when the user returns from the installer.
                activity.downloadFinished = true;
                Util.installApk(activity, file);
            } else {
                result = true;
            }
        }
        if (result) {
            activity.contentLayout.setVisibility(View.INVISIBLE);
            activity.progressDialog.show();
            new ForcedDownloadTask(activity).execute(activity.updateInfo);
        }
    }
}
