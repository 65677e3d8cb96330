/*
 * Started with the offered UpdateInfo, it runs at most one ApkDownloadTask. installApk opens the
 * installer for the file at Constant.updateApkPath and then stops the service.
 */
package com.solvefen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.common.Constant;
import com.utils.Util;

import java.io.File;

/** Downloads the offered APK in the background ({@link ApkDownloadTask}) and installs it. */
public class UpdateService extends Service {

    NotificationCompat.Builder notificationBuilder;
    /**
     * Set when a download starts and never cleared here, so later start requests while the service
     * lives start no second download and their info is ignored.
     */
    boolean isDownloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("data");
        if (!isDownloading) {
            isDownloading = true;
            new ApkDownloadTask(this).execute(info);
        }
        return START_NOT_STICKY;
    }

    void installApk() {
        Util.installApk(this, new File(Constant.updateApkPath));
        stopSelf();
    }
}
