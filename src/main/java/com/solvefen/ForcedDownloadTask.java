/*
 * Downloads the update APK for a forced update shown by UpdateTipActivity, reporting progress in
 * the activity's progressDialog instead of a notification. doInBackground streams the response
 * into Constant.updateApkPath. onPostExecute then checks the file's MD5 against the server's and
 * either launches the installer or closes the activity with a failure toast. The activity's
 * progressDialog, downloadFinished flag and updateInfo are shared with ForceUpdateClickListener
 * and UpdateTipActivity.onResume.
 */
package com.solvefen;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.common.Constant;
import com.utils.Util;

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

class ForcedDownloadTask extends AsyncTask<UpdateInfo, Integer, Boolean> {

    private UpdateInfo info;
    private File file;
    final UpdateTipActivity activity;

    ForcedDownloadTask(UpdateTipActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(UpdateInfo... updateInfos) {
        info = updateInfos[0];
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(info.path + "?tick=" + Util.randomInt(Integer.MAX_VALUE, Integer.MIN_VALUE));
        // The connect and read timeouts are 20 seconds each; exceeding one throws, and the catch
        // returns false.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File tempFolder = new File(Constant.updateDir);
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            file = new File(Constant.updateApkPath);
            // Opening the stream truncates any earlier file at this path, so a stale APK is
            // overwritten rather than appended to.
            fos = new FileOutputStream(file);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return false;
                }
                long max = entity.getContentLength();
                is = entity.getContent();
                int perSize = 1024 * 1024;

                long progress_ = 0;
                byte[] bs = new byte[perSize];
                int temp;
                while ((temp = is.read(bs)) != -1) {
                    progress_ += temp;
                    fos.write(bs, 0, temp);

                    // The dialog max is 100, set in onPreExecute, so the value is a plain
                    // percentage. For example, 3,145,728 of 10,485,760 bytes gives 30.
                    int percent = (int) ((float) progress_ / (float) max * 100);
                    activity.progressDialog.setProgress(percent);
                }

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

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            File apkFile = new File(Constant.updateApkPath);
            if (!apkFile.exists()) {
                activity.finish();
                activity.showToast("下载失败，请稍后再试");
            } else {
                String md5 = Util.getFileMd5(apkFile);
                // A null or empty MD5 from Util.getFileMd5 counts as a mismatch, and the emptiness
                // test runs before equalsIgnoreCase is called.
                if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(info.md5)) {
                    // The progress dialog stays up while the installer runs;
                    // UpdateTipActivity.onResume cancels it once downloadFinished is true.
                    activity.downloadFinished = true;
                    Util.installApk(activity, apkFile);
                } else {
                    activity.progressDialog.cancel();
                    activity.finish();
                    activity.showToast("下载失败，请稍后再试");
                }
            }
        } else {
            // Any failure ends the forced-update screen with the same toast: an HTTP error, a
            // thrown exception or a missing entity.
            activity.progressDialog.cancel();
            activity.finish();
            activity.showToast("下载失败，请稍后再试");
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so every setProgress call has 100 as its
        // upper bound.
        activity.progressDialog.setMax(100);
    }
}
