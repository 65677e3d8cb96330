/*
 * Runs on its own thread. It reads the small avatar file named in preferences, POSTs its bytes as
 * image/png to the image server, reads the JSON reply and passes its url field to the activity
 * through its handler. Every exception on the way ends in the catch block, so a caller learns of
 * failure only through the posted event.
 */
package com.activity.register;

import com.app.MyApplication;
import com.bean.MsgBean;
import com.utils.FileUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the saved avatar (pref ImgFilePathSmall) to the image server (ImageSrv) and hands its path there
 * (what the profile puts after ImageSrv) to uploadHeadImage; a failure posts MsgBean "upload_head_error".
 */
class AvatarUploadThread extends Thread {

	final Register3rdActivity activity;

	AvatarUploadThread(Register3rdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			MyApplication app = MyApplication.getInstance();
			// The whole file is read into memory at once and sent as a single body.
			byte[] image = FileUtil.readBytes(new File(app.preferences.getString("ImgFilePathSmall", "")));
			// The address is built from the ImageSrv host, the ImageSrv_Port port and the current
			// account as a query parameter.
			HttpURLConnection http = (HttpURLConnection) new URL("http://" + app.preferences.getString("ImageSrv", "")
					+ ":" + app.preferences.getInt("ImageSrv_Port", 0) + "/upload/head?account=" + app.getAccount()).openConnection();
			// Five-second connect and read timeouts bound how long the thread can hang. A timeout
			// throws and is reported as upload_head_error.
			http.setConnectTimeout(5000);
			http.setReadTimeout(5000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "image/png");
			// try-with-resources closes the request stream, which completes the body before the
			// response is read.
			try (OutputStream out = http.getOutputStream()) {
				out.write(image);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// HttpURLConnection.getInputStream throws for an HTTP error status, so a rejected
			// upload also ends in the catch block.
			try (InputStream in = http.getInputStream()) {
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, which ends the loop. The collected bytes are
				// decoded as UTF-8 below.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			// A reply with no url string makes getString throw, which also posts the error event.
			final String url = new JSONObject(body.toString("UTF-8")).getString("url");
			// uploadHeadImage runs through the activity's handler, not on this upload thread.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.uploadHeadImage(url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			EventBus.getDefault().post(new MsgBean("upload_head_error"));
		}
	}
}
