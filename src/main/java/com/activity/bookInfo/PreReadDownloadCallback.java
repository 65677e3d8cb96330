/*
 * Download callback for a zipped reading style. Progress moves the activity's bar through the band
 * above 60. On success the zip in Constant.stylesDir is unpacked into a folder named by the MD5 of
 * fileKey, and then the style is applied. Each outcome ends in loadBookContent, and styleLoaded is
 * cleared when the download or the unzip fails.
 */
package com.activity.bookInfo;

import com.book.data.BookStyleRead;
import com.common.Constant;
import com.utils.LogUtil;
import com.utils.Util;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

class PreReadDownloadCallback extends FileCallBack {
    final PreReadStoryActivity activity;
    final String zipName;
    final String unzipDirName;
    final String fileKey;
    final String styleName;
    final String stylePath;

    PreReadDownloadCallback(PreReadStoryActivity preReadStoryActivity, String destFileDir, String destFileName, String zipName, String unzipDirName, String fileKey, String styleName, String stylePath) {
        super(destFileDir, destFileName);
        this.activity = preReadStoryActivity;
        this.zipName = zipName;
        this.unzipDirName = unzipDirName;
        this.fileKey = fileKey;
        this.styleName = styleName;
        this.stylePath = stylePath;
    }

    public void inProgress(float progress) {
        // The 0–1 fraction is scaled to percent. Only multiples of 5 strictly between 0 and 100
        // move the bar, to 60 + sum/5. For example, 50 % downloaded shows 70, so the values run
        // from 61 to 79.
        int sum = (int) (100.0f * progress);
        if (sum > 0 && sum < 100 && sum % 5 == 0) {
            this.activity.progressBar.setProgress((sum / 5) + 60);
        }
        // The label is refreshed on every call, even when the bar did not move.
        this.activity.progressTextView.setText(this.activity.progressBar.getProgress() + " %");
    }

    public void onError(okhttp3.Call call, Exception e) {
        LogUtil.log("");
        e.printStackTrace();
        BookStyleRead.getInstance().styleLoaded = false;
        this.activity.loadBookContent();
    }

    public void onResponse(File file) {
        LogUtil.log("");
        try {
            // The zip is read from stylesDir/zipName and unpacked to
            // stylesDir/unzipDirName/md5(fileKey)/.
            Util.unzip(Constant.stylesDir + "/" + this.zipName, Constant.stylesDir + "/" + this.unzipDirName + "/" + Util.md5(this.fileKey) + "/");
        } catch (Exception e) {
            e.printStackTrace();
            BookStyleRead.getInstance().styleLoaded = false;
            this.activity.loadBookContent();
            return;
        }
        this.activity.applyStyle(this.styleName, this.stylePath);
        this.activity.loadBookContent();
    }
}
