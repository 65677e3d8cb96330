/*
 * Handles advertisement taps sent from the web page. Every record must carry url, type, id and
 * title. Type 3 marks an ad that points at a book: the book fields are then also required, and
 * BookDescActivity is opened with a details URL built from the stored WebSrv host and port. Any
 * other type opens AdvertisementActivity on the ad's own url. Both branches then answer "success"
 * and report btn_advertisement with the ad id. A JSONException shows a toast and skips the launch,
 * the callback and the report.
 */
package com.quarevex;

import android.os.Bundle;

import com.activity.advertisement.AdvertisementActivity;
import com.activity.bookInfo.BookDescActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.Constant;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class RankingTuiJianAdHandler implements BridgeHandler {
    /**
     * Fragment whose activity launches either screen and shows the parse-error toast.
     */
    final RankingTuiJianFragment rankingTuiJianFragment;

    RankingTuiJianAdHandler(RankingTuiJianFragment rankingTuiJianFragment) {
        this.rankingTuiJianFragment = rankingTuiJianFragment;
    }

    //广告跳转
    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtil.log(data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // url and title are read before the type check, so a type 3 record that lacks them
            // still fails parsing.
            String url = jsonObject.getString("url");//链接
            int type = jsonObject.getInt("type");//类型
            int id = jsonObject.getInt("id");//id
            String title = jsonObject.getString("title");//标题
            // Example: a record with "type":3 takes the book branch, while "type":1 opens
            // AdvertisementActivity with adType 1 and the record's url.
            if (type == 3) {
                String bookid = jsonObject.getString("bookid");
                String bookname = jsonObject.getString("bookname");
                String bookcover = jsonObject.getString("bookcover");
                String account = jsonObject.getString("account");
                long cryptoid = jsonObject.getLong("cryptoid");
                int compress = jsonObject.getInt("compress");

                // chapter defaults to 0 when the key is absent; a non-integer value throws and
                // aborts the whole tap.
                int chapter = 0;
                if (jsonObject.has("chapter"))
                    chapter = jsonObject.getInt("chapter");

                // A missing or non-integer encrypt_policy is only printed here and does not stop
                // the book branch.
                try {
                    jsonObject.getInt("encrypt_policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }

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
                rankingTuiJianFragment.activity.openActivity(BookDescActivity.class, mBundle);
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("adUrl", url);
                mBundle.putInt("adType", type);
                mBundle.putString("adTitle", title);
                rankingTuiJianFragment.activity.openActivity(AdvertisementActivity.class, mBundle);
            }
            // This is reached after either branch, so the page gets "success" for book ads and
            // plain ads alike.
            function.onCallBack("success");
            // The event value is the integer ad id, not the book id, even for type 3.
            LogReport.getInstance().reportEvent("action", null, "btn_advertisement", id);
        } catch (JSONException e) {
            e.printStackTrace();
            rankingTuiJianFragment.activity.showToast("解析错误");
        }
    }
}
