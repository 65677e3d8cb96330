/*
 * JavaScript bridge handler that opens the catalogue screen for the book named in the page's JSON
 * message. It passes the book id, the name, read type 0 and the description activity's current
 * chapter in a Bundle.
 */
package com.activity.bookInfo;

import android.os.Bundle;

import com.activity.read.CatalogueActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CatalogueBridgeHandler implements BridgeHandler {
    final BookDescActivity activity;

    CatalogueBridgeHandler(BookDescActivity bookDescActivity) {
        this.activity = bookDescActivity;
    }

    public void handler(String data, CallBackFunction callBackFunction) {
        LogUtil.log(data);
        try {
            JSONObject json = new JSONObject(data);
            String bookId = json.getString("bookid");
            String bookName = json.getString("bookname");
            Bundle bundle = new Bundle();
            // Long.valueOf throws NumberFormatException, not JSONException, on a non-numeric id,
            // so the catch below does not handle that case.
            bundle.putLong("book_id", Long.valueOf(bookId).longValue());
            bundle.putString("bookname", bookName);
            bundle.putInt("BOOK_READTYPE", 0);
            bundle.putInt("BOOK_CHAPTER", this.activity.chapter);
            this.activity.openActivity(CatalogueActivity.class, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after a JSON error as well, so the page still receives "success".
        callBackFunction.onCallBack("success");
    }
}
