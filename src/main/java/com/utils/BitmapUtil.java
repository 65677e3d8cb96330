/*
 * Decodes an image file at reduced size and saves it as a JPEG in the image cache directory,
 * returning the new file's absolute path or null. A first bounds-only decode reads the dimensions,
 * a scale is derived from them, and a second decode uses that scale as its sample size.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.common.Constant;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * 缩放图片
	 */
	public static String saveScaledBitmap(String imagePath, int IMAGE_MAX_SIZE) {
		try {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opt);

			int width, height;
			double reScale = 0;
			width = opt.outWidth;
			height = opt.outHeight;
			// Target height that keeps the aspect ratio at the maximum width; a 4000x3000 image
			// with maximum 1000 gives 1000*3000/4000 = 750.
			int reH = IMAGE_MAX_SIZE * opt.outHeight / opt.outWidth;

			// Small images leave reScale at 0, so the sample size below is 1 and the image is
			// decoded at full size.
			if (width < IMAGE_MAX_SIZE || height < reH) {
				// smaller than the target: keep the original size
				reH = height;
			} else {
				double scale = 0;
				if (width > height) {
					scale = (double) width / (double) IMAGE_MAX_SIZE;
					reScale = scale;
					width = IMAGE_MAX_SIZE;
					reH = (int) (height / scale);
				} else {
					// In portrait, reH is max*h/w, so h/reH equals w/max; 3000x4000 with maximum
					// 1000 gives reH 1333, a scale near 3.0 and width 1000.
					scale = (double) height / (double) reH;
					reScale = scale;
					width = (int) (width / scale);
				}
			}

			BitmapFactory.Options op = new BitmapFactory.Options();
			// The sample size is the whole part of the scale plus one; a scale of 4.0 (4000 wide,
			// maximum 1000) gives 5.
			op.inSampleSize = (int) reScale + 1;
			op.inJustDecodeBounds = false;
			op.outHeight = reH;
			op.outWidth = width;

			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, op);
			if (bitmap == null) {
				return null;
			}

			String mUrl = null;
			File fDir = new File(Constant.IMAGE_CACHE_PATH);
			if (!fDir.exists()) {
				fDir.mkdirs();
			}
			// Named by the current millisecond time, so each call writes a new file.
			File mFile = new File(Constant.IMAGE_CACHE_PATH, System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(mFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			mUrl = mFile.getAbsolutePath();
			LogUtil.log("mPath_small:" + mUrl);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			return mUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed decode returns null above; any other failure, such as a failed write, ends here with null.
		return null;
	}

}
