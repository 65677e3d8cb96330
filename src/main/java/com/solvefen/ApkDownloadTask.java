/*
 * Downloads the app update APK in the background for UpdateService, shows progress in a status-bar
 * notification, then checks the file's MD5 and asks the service to install it. onPreExecute builds
 * service.notificationBuilder on the UI thread. doInBackground then streams the HTTP body into
 * Constant.updateApkPath while updating that builder. Finally, onPostExecute either cancels the
 * notification and verifies the file, or turns the notification into a failure notice. All three
 * steps post under notification id 99, so each post replaces the previous one.
 */
package com.solvefen;

import android.app.Notification;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.app.MyApplication;
import com.common.Constant;
import com.utils.LogUtil;
import com.utils.Util;
import com.zenranex.shucheng.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

class ApkDownloadTask extends AsyncTask<UpdateInfo, Integer, Boolean> {

    /**
     * Set from the execute argument in doInBackground and read again in onPostExecute for the
     * expected MD5.
     */
    private UpdateInfo info;
    private File file;
    final UpdateService service;

    ApkDownloadTask(UpdateService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(UpdateInfo... updateInfos) {

        info = updateInfos[0];
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(info.path + "?tick=" + Util.randomInt(Integer.MAX_VALUE, Integer.MIN_VALUE));
        // The connect timeout and the socket read timeout are both 20 seconds; a longer stall
        // throws, and the catch below returns false.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File tempFolder = new File(Constant.updateDir);
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            // The target is opened, and so emptied, before the request is sent. A non-200 reply or
            // a failed transfer therefore leaves an empty or partial file at updateApkPath, which
            // later MD5 checks reject.
            file = new File(Constant.updateApkPath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return false;
                }
                // getContentLength is negative when the server sends no length; the percent below
                // then stays 0 and the notification bar is indeterminate.
                long max = entity.getContentLength();
                is = entity.getContent();
                int perSize = 1024 * 1024;

                long progress_ = 0;
                byte[] bs = new byte[perSize];
                int temp;
                while ((temp = is.read(bs)) != -1) {
                    progress_ += temp;
                    fos.write(bs, 0, temp);

                    // Example: with max = 5,000,000 and 1,048,576 bytes read so far, 1048576 /
                    // 5000000 * 100 = 20.97, which is truncated to 20.
                    int percent = max > 0 ? (int) ((float) progress_ / (float) max * 100) : 0;

                    // 下载进度
                    service.notificationBuilder.setContentText("下载进度：" + percent + "%");
                    service.notificationBuilder.setProgress(100, percent, max <= 0);

                    Notification notification = service.notificationBuilder.build();
                    // FLAG_NO_CLEAR keeps the user from swiping the progress notification away
                    // while the download runs.
                    notification.flags = Notification.FLAG_NO_CLEAR;
                    MyApplication.getInstance().getNotificationManager().notify(99, notification);
                }

                // Closing here flushes the file before returning true; the finally block closes
                // both streams again on every path.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left empty because progress goes straight to the notification from doInBackground and
     * publishProgress is never called.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Cleared first on both outcomes, so isDownloading no longer reports a download once this
        // task has ended.
        service.isDownloading = false;
        if (result) {
            MyApplication.getInstance().getNotificationManager().cancel(99);
            // 验证MD5
            LogUtil.log("mUpdateInfo.md5：" + info.md5);
            File apkFile = new File(Constant.updateApkPath);
            LogUtil.log("apkFile:" + Util.getFileMd5(apkFile));
            // Only a case-insensitive match with the server's MD5 leads to installApk; a mismatch
            // is only logged.
            if (Util.getFileMd5(apkFile).equalsIgnoreCase(info.md5)) {
                service.installApk();
            } else {
                LogUtil.log("下载的apk md5与服务器上传回的不一致");
            }
        } else {
            // 下载失败提示
            service.notificationBuilder.setProgress(0, 0, false);
            service.notificationBuilder.setContentText("下载失败，请稍后重试");
            service.notificationBuilder.setAutoCancel(true);
            Notification notification = service.notificationBuilder.build();
            MyApplication.getInstance().getNotificationManager().notify(99, notification);

            service.stopSelf();
        }
    }

    @Override
    protected void onPreExecute() {
        // A fresh builder is made for each task, so no text or progress carries over from an
        // earlier run. doInBackground relies on this having run first.
        service.notificationBuilder = new NotificationCompat.Builder(service);
        service.notificationBuilder.setWhen(System.currentTimeMillis());
        service.notificationBuilder.setSmallIcon(R.mipmap.logo);
        service.notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.mipmap.logo));
        service.notificationBuilder.setContentTitle("隔壁大书");
        service.notificationBuilder.setProgress(100, 0, false);
        service.notificationBuilder.setTicker("下载更新...");

        MyApplication.getInstance().getNotificationManager().notify(99, service.notificationBuilder.build());
    }
}
