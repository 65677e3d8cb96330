/*
 * Downloads into the app's cache directory under the fixed name share_thumb, then decodes the file
 * and stores a 72 by 72 scaled copy in shareThumb.
 */
package com.activity.read;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.utils.Util;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

/** The book's cover, downloaded as the picture of a WeChat share. */
class FetchUrlCallback extends FileCallBack {
	final ReadStoryActivity activity;

	FetchUrlCallback(ReadStoryActivity activity) {
		super(activity.getCacheDir().getAbsolutePath(), "share_thumb");
		this.activity = activity;
	}

	@Override
	public void onError(okhttp3.Call call, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void onResponse(File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A file that does not decode leaves shareThumb unchanged; download errors are only
		// printed.
		if (bitmap != null)
			activity.shareThumb = Util.scaleBitmap(bitmap, 72.0, 72.0);
	}
}
