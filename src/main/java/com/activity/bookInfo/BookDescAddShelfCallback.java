/*
 * Handles the server reply to an add-to-shelf request sent from the book description screen. A
 * true result with error code 14008 writes the activity's current book fields into the local shelf
 * store, updates the shelf label and posts LoginMsgBean(3) on the default EventBus. Any other code
 * with a true result shows a toast.
 */
package com.activity.bookInfo;

import com.zenranex.shucheng.R;
import com.bean.LoginMsgBean;
import com.db.BookShelfManager;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class BookDescAddShelfCallback extends StringCallback {
    final BookDescActivity activity;
    final String account;

    BookDescAddShelfCallback(BookDescActivity bookDescActivity, String account) {
        this.activity = bookDescActivity;
        this.account = account;
    }

    /**
     * A network failure logs the stack trace and shows a toast on the activity.
     */
    public void onError(okhttp3.Call call, Exception e) {
        e.printStackTrace();
        this.activity.showToast("");
    }

    public void onResponse(String response) {
        LogUtil.log("response:" + response);
        try {
            JSONObject json = new JSONObject(response);
            boolean result = json.getBoolean("result");
            int errCode = json.getInt("err");
            if (result) {
                // Only this code counts as success. A false result does nothing at all.
                if (errCode == 14008) {
                    try {
                        // bookId is kept as a string on the activity and is parsed here. A store
                        // failure, including a non-numeric id, is only logged and does not stop
                        // the label update.
                        BookShelfManager.getInstance().addBook(this.account, Integer.valueOf(this.activity.bookId).intValue(), this.activity.bookName, this.activity.bookCover, 1, this.activity.bookAccount, this.activity.bookCryptoId, this.activity.bookCompress, this.activity.chapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.activity.shelfText.setText("");
                    this.activity.shelfText.setTextColor(this.activity.getResources().getColor(R.color.text_color_0));
                    EventBus.getDefault().post(new LoginMsgBean(3));
                    return;
                }
                this.activity.showToast("");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
