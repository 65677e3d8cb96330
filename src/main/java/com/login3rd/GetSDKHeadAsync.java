/*
 * Fetches an image URL on AsyncTask's background thread and checks that the bytes decode as a
 * bitmap. It then writes the bytes unchanged, plus a 100x100 PNG, into the app's files directory.
 * The result array reaches onPostExecute on the main thread, which passes the paths, or the
 * recorded error, to the listener.
 */
package com.login3rd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.app.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a WeChat or QQ avatar (execute(url)) and saves it twice in the app's files: as given (big) and
 * scaled to 100x100 (small); the listener gets both paths, or the failure.
 */
public class GetSDKHeadAsync extends AsyncTask<String, Void, String[]> {

	private Login3rdCallback listener;
	private String error = "";

	public void setListener(Login3rdCallback listener) {
		this.listener = listener;
	}

	@Override
	protected String[] doInBackground(String... urls) {
		try {
			// Only urls[0] is used; connecting and reading each give up after 5 seconds.
			HttpURLConnection http = (HttpURLConnection) new URL(urls[0]).openConnection();
			http.setConnectTimeout(5000);
			http.setReadTimeout(5000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = http.getInputStream()) {
				byte[] buffer = new byte[8192];
				// The whole response is buffered in memory before decoding.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			byte[] data = body.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				error = "not an image";
				return null;
			}
			File dir = MyApplication.getInstance().getFilesDir();
			File big = new File(dir, "head_big.png");
			// The names are fixed, so each run overwrites the files of the previous run.
			File small = new File(dir, "head_small.png");
			try (FileOutputStream out = new FileOutputStream(big)) {
				out.write(data);
			}
			try (FileOutputStream out = new FileOutputStream(small)) {
				// Scaling ignores the aspect ratio, so a 200x100 picture is stretched to 100x100.
				Bitmap.createScaledBitmap(bitmap, 100, 100, true).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Small comes first and big second, the order onPostExecute relies on.
			return new String[] { small.getAbsolutePath(), big.getAbsolutePath() };
		} catch (Exception e) {
			error = String.valueOf(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] paths) {
		// With no listener set, the result is dropped.
		if (listener == null) {
			return;
		}
		if (paths == null) {
			listener.onImageFailed(-1, error);
		} else {
			listener.onImagesSaved(paths[0], paths[1]);
		}
	}
}
