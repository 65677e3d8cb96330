/*
 * Downloads the resource zip for UpdateResService, checks its MD5 and unpacks it into
 * Constant.resourceCacheDir, all in doInBackground. onPostExecute records the new version under
 * RES_VERSION_KEY only when every step succeeded, and it stops the service either way. A failed
 * run keeps the old stored version, so the next check asks for the update again.
 */
package com.solvefen;

import android.os.AsyncTask;

import com.app.MyApplication;
import com.common.Constant;
import com.utils.LogUtil;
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

class ResDownloadTask extends AsyncTask<UpdateInfo, Integer, Boolean> {

    private UpdateInfo info;
    private File file;
    final UpdateResService service;

    ResDownloadTask(UpdateResService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(UpdateInfo... updateInfos) {
        info = updateInfos[0];
        HttpClient client = new DefaultHttpClient();
        // No connect or read timeouts are set on this client, so the library defaults apply.
        HttpGet get = new HttpGet(info.path + "?tick=" + Util.randomInt(Integer.MAX_VALUE, Integer.MIN_VALUE));
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File tempFolder = new File(Constant.updateDir);
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            // Any earlier zip is deleted and the output stream is opened before the request, so a
            // failed transfer leaves an empty or partial zip behind. That zip is not unpacked,
            // because only a completed read reaches the MD5 check.
            file = new File(Constant.resourceZipPath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                LogUtil.log("status code :200");
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    LogUtil.log("entity null");
                    return false;
                }
                is = entity.getContent();
                int perSize = 1024 * 1024;

                long progress_ = 0;
                byte[] bs = new byte[perSize];
                int temp;
                while ((temp = is.read(bs)) != -1) {
                    progress_ += temp;
                    fos.write(bs, 0, temp);
                }

                // The streams are closed before hashing, so the whole file is on disk when
                // getFileMd5 reads it; the finally block closes them again.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                LogUtil.log("下载完毕");
                LogUtil.log("mUpdateInfo.md5：" + info.md5);
                LogUtil.log("resFile:" + Util.getFileMd5(file));
                if (Util.getFileMd5(file).equalsIgnoreCase(info.md5)) {
                    // 解压缩
                    Util.unzip(Constant.resourceZipPath, Constant.resourceCacheDir);
                    return true;
                } else {
                    return false;
                }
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
            // commit writes synchronously, so the new version is stored before stopSelf runs.
            MyApplication.getInstance().editor.putString("RES_VERSION_KEY", info.version);
            MyApplication.getInstance().editor.commit();
            LogUtil.log("资源文件下载更新成功");
        } else {
            LogUtil.log("资源文件下载更新失败");
        }
        service.stopSelf();
    }

    @Override
    protected void onPreExecute() {

    }
}
