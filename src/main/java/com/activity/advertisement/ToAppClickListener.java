/*
 * Opens the popup ad's target with a VIEW intent, logs a single_ad_toapp event and closes the
 * popup.
 */
package com.activity.advertisement;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.Constant;

class ToAppClickListener implements View.OnClickListener{
	
	final PopupAdverActivity activity;
	
	ToAppClickListener(PopupAdverActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = null;
		// A null or empty ad URL falls back to the constant website address, so the intent still
		// gets a target.
		if(!TextUtils.isEmpty(MyApplication.adInfo.Url)){
			content_url = Uri.parse(MyApplication.adInfo.Url);
		}else {
			content_url = Uri.parse(Constant.websiteUrl);
		}
		intent.setData(content_url);
		activity.startActivity(intent);
		LogReport.getInstance().reportEvent("action",null,"single_ad_toapp",0L);
		activity.finish();
	}

}
