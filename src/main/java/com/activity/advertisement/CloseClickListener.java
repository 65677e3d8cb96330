/*
 * Closes the popup ad screen when its close area is tapped, after reporting a single_ad_close
 * analytics event.
 */
package com.activity.advertisement;

import android.view.View;

import com.analytics.LogReport;

class CloseClickListener implements View.OnClickListener{
	
	final PopupAdverActivity activity;
	
	CloseClickListener(PopupAdverActivity activity){
	    this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		LogReport.getInstance().reportEvent("action",null,"single_ad_close",0L);
		activity.finish();
	}

}
