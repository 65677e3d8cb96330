/*
 * Opens a web page through an ACTION_VIEW intent when the home-more button is tapped, then reports
 * the tap as an analytics event.
 */
package com.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.Constant;

class HomeMoreClickListener implements View.OnClickListener
{
	final SingleBookActivity activity;
	
	HomeMoreClickListener(SingleBookActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		
		Uri uri;
		// Uses the ad URL that AdInfoCallback stored when it is non-null and non-empty. Otherwise
		// it falls back to Constant.websiteUrl, so the button still works before a successful ad
		// fetch or without one.
		if(!TextUtils.isEmpty(MyApplication.adInfo.Url))
			uri=Uri.parse(MyApplication.adInfo.Url);
		else
			uri=Uri.parse(Constant.websiteUrl);
		
		intent.setData(uri);
		activity.startActivity(intent);
		LogReport.getInstance().reportEvent("action", null, "single_btn_home_more", 0L);
	}
}
