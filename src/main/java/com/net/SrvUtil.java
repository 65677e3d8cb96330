/*
 * Downloads the server list on a background thread and stores its three host/port pairs in the
 * app's shared preferences. It then posts one SrvBean result code on the default EventBus.
 * requestSrvList only starts the thread. fetch does the blocking work and maps every outcome to 0,
 * -1 or -2, so each request produces exactly one event. That event is posted from the background
 * thread, not the main thread.
 */
package com.net;

import com.app.MyApplication;
import com.bean.SrvBean;
import com.common.Constant;
import com.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

/**
 * Fetches the server list from {@link Constant#srvListUrl} and keeps it in the prefs: WebSrv / WebSrv_Port
 * (HTTP pages and APIs), ImageSrv / ImageSrv_Port (styles, covers), SockSrv / SockSrv_Port (the socket).
 * Posts SrvBean(0) when stored, SrvBean(-1) when the server answers without a list, SrvBean(-2) when it can't be reached.
 */
public class SrvUtil {

    private static final SrvUtil instance = new SrvUtil();

    public static SrvUtil getInstance() {
        return instance;
    }

    public void requestSrvList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SrvBean(fetch()));
            }
        }, "server-list").start();
    }

    /**
     * Returns 0 after committing all six keys and -1 for a non-200 status or a body that is not
     * JSON with those keys and types. Any other failure, such as a timeout, refused connection or
     * read error, returns -2.
     */
    private int fetch() {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Constant.srvListUrl).openConnection();
            // Each timeout is 5000 ms, so a silent server ends the attempt with -2 instead of
            // leaving the thread blocked.
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            if (http.getResponseCode() != 200) {
                return -1;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read stops returning data, so a body of any
                // length is collected before it is decoded as UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject list = new JSONObject(body.toString("UTF-8"));
            // commit writes synchronously on this background thread, so the values are stored
            // before SrvBean(0) is posted.
            MyApplication.getInstance().editor
                    .putString("WebSrv", list.getString("WebSrv"))
                    .putInt("WebSrv_Port", list.getInt("WebSrv_Port"))
                    .putString("ImageSrv", list.getString("ImageSrv"))
                    .putInt("ImageSrv_Port", list.getInt("ImageSrv_Port"))
                    .putString("SockSrv", list.getString("SockSrv"))
                    .putInt("SockSrv_Port", list.getInt("SockSrv_Port"))
                    .commit();
            return 0;
        } catch (org.json.JSONException e) {
            LogUtil.log("server list: " + e);
            return -1;
        } catch (Exception e) {
            LogUtil.log("server list: " + e);
            return -2;
        }
    }
}
