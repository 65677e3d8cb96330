/*
 * Callback for the style version check on the pre-read screen. A true result carries a JSON desc
 * whose android field is the style link. If applyStyle accepts that link, the bar is set to 80 and
 * content loads; otherwise prepareStyle is given the link. Failure, a false result or unparsable
 * JSON clears styleLoaded and loads content without a style.
 */
package com.activity.bookInfo;

import android.text.TextUtils;

import com.book.data.BookStyleRead;
import com.utils.LogUtil;
import com.utils.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback implements ResultCallback {
    final PreReadStoryActivity activity;
    final String styleName;

    VersionCheckCallback(PreReadStoryActivity preReadStoryActivity, String styleName) {
        this.activity = preReadStoryActivity;
        this.styleName = styleName;
    }

    public void onFailure(int status, String error) {
        BookStyleRead.getInstance().styleLoaded = false;
        this.activity.loadBookContent();
    }

    public void onSuccess(String response) {
        String link = "";
        LogUtil.log("response:" + response);
        try {
            JSONObject json = new JSONObject(response);
            boolean result = json.getBoolean("result");
            String err = json.getString("err");
            String desc = json.getString("desc");
            // desc is itself a JSON string, so it is parsed a second time.
            if (result) {
                link = new JSONObject(desc).getString("android");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!TextUtils.isEmpty(link)) {
                if (this.activity.applyStyle(this.styleName, link)) {
                    this.activity.progressBar.setProgress(80);
                    this.activity.progressTextView.setText(this.activity.progressBar.getProgress() + " %");
                    this.activity.loadBookContent();
                } else {
                    this.activity.prepareStyle(this.styleName, link);
                }
            } else {
                BookStyleRead.getInstance().styleLoaded = false;
                this.activity.loadBookContent();
            }
        }
    }
}
