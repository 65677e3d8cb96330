/*
 * Shows a popup ad image taken from the app-wide ad info and offers two ways out. Tapping the
 * image hands off to ToAppClickListener, which opens the ad target. Tapping the close area goes to
 * CloseClickListener, and the back key simply finishes. Both listeners log an analytics event
 * before finishing.
 */
package com.activity.advertisement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zenranex.shucheng.R;

/*
 * 前端弹出广告 
 */
public class PopupAdverActivity extends BaseActivity{

	private ImageView adImage = null;
	private LinearLayout closeLayout = null;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_adver);
		initViews();
	}

	@Override
	public void onPacketReceived(byte[] buf, int flag) {
		
	}

	@Override
	public void onNetEvent(int errorcode) {
		
	}


	private void initViews() {
		// The default ad image is shown when the cover URL is empty or loading fails. Power-of-two
		// downsampling and RGB_565, at 2 bytes per pixel instead of 4, keep the bitmap small, and
		// it is cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_default_adimage)
		.showImageOnFail(R.drawable.ic_default_adimage)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true).build();
		adImage = (ImageView) findViewById(R.id.advertisement_image);
		closeLayout = (LinearLayout) findViewById(R.id.close_layout);
		ImageLoader.getInstance().displayImage(MyApplication.adInfo.Cover, adImage,
				imageOptions);
		adImage.setOnClickListener(new ToAppClickListener(this));
		closeLayout.setOnClickListener(new CloseClickListener(this));
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
