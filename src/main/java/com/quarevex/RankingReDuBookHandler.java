/*
 * Turns a JSON book record sent from the web page into a BookDescActivity launch. The record is
 * parsed and a details URL is built from the WebSrv host and WebSrv_Port held in preferences. The
 * book fields are packed into a Bundle and the screen is opened through the fragment's activity.
 * The page then gets "success" and a btn_book_item event is reported. A JSONException from a
 * missing or mistyped required field skips the launch, the callback and the report, and shows a
 * toast instead.
 */
package com.quarevex;

import android.os.Bundle;

import com.activity.bookInfo.BookDescActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.Constant;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class RankingReDuBookHandler implements BridgeHandler {
    /**
     * Fragment whose activity opens the screen and shows the error toast.
     */
    final RankingReDuFragment rankingReDuFragment;

    RankingReDuBookHandler(RankingReDuFragment rankingReDuFragment) {
        this.rankingReDuFragment = rankingReDuFragment;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtil.log(data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // required field, value unused
            jsonObject.getString("url");
            String bookid = jsonObject.getString("bookid");
            String bookname = jsonObject.getString("bookname");
            String bookcover = jsonObject.getString("bookcover");
            String account = jsonObject.getString("account");
            // getLong and getInt throw JSONException on an absent or non-numeric value, which
            // sends control to the outer catch before anything opens.
            long cryptoid = jsonObject.getLong("cryptoid");
            int compress = jsonObject.getInt("compress");
            // chapter is optional and stays 0 when the key is absent; a present but non-integer
            // value still throws and aborts.
            int chapter = 0;
            if (jsonObject.has("chapter"))
                chapter = jsonObject.getInt("chapter");

            // encrypt_policy is read and discarded, and its own catch keeps a missing or bad value
            // from aborting the handler; the trace is only printed.
            try {
                jsonObject.getInt("encrypt_policy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.log("cryptoid:" + cryptoid);
            LogUtil.log("compress:" + compress);

            // Unset preferences fall back to an empty host and port 0.
            String ip = MyApplication.getInstance().preferences.getString("WebSrv", "");
            int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);

            Bundle mBundle = new Bundle();
            mBundle.putString("book_details", "http://" + ip + ":" + port + "/bookdetails" + "?id=" + bookid + "&ostype=1&pid=" + Constant.testTag);
            mBundle.putString("book_id", bookid);//书籍ID
            mBundle.putString("bookname", bookname);//书名
            mBundle.putString("bookcover", bookcover);//封面
            mBundle.putString("BOOK_ACCOUNT", account);
            mBundle.putLong("BOOK_CRYPTOID", cryptoid);
            mBundle.putInt("BOOK_COMPRESS", compress);
            mBundle.putLong("BOOK_READTYPE", 0);
            mBundle.putInt("BOOK_OPEN_TYPE", 4);//打开类型
            mBundle.putInt("BOOK_CHAPTER", chapter);//章节ID
            rankingReDuFragment.activity.openActivity(BookDescActivity.class, mBundle);
            // The callback runs only after the screen has been requested, so the page hears
            // "success" only when parsing succeeded.
            function.onCallBack("success");
            // The report takes bookid as a number: a non-numeric one is reported as 0.
            LogReport.getInstance().reportEvent("action", null, "btn_book_item", jsonObject.optLong("bookid"));
        } catch (JSONException e) {
            e.printStackTrace();
            rankingReDuFragment.activity.showToast("书本解析错误");
        }
    }
}
