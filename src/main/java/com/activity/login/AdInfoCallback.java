/*
 * Takes the ad config reply as a string, reads its img and url fields, and stores them on the
 * shared MyApplication.adInfo. HomeMoreClickListener later reads Url from there to choose what to
 * open.
 */
package com.activity.login;

import com.app.MyApplication;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AdInfoCallback extends StringCallback
{
	final SingleBookActivity activity;
	
	AdInfoCallback(SingleBookActivity activity)
	{
		this.activity=activity;
	}
	
	/**
	 * A network failure is only logged; adInfo keeps its previous values.
	 */
	@Override
	public void onError(okhttp3.Call call, Exception e) 
	{
		e.printStackTrace();
	}

	@Override
	public void onResponse(String response) 
	{
		LogUtil.log("response:"+response);
		
		try 
		{
			// Both keys are required. getString throws if either one is missing, and since both
			// are read before either is assigned, a reply missing only url leaves Cover unchanged
			// too.
			JSONObject jobject=new JSONObject(response);
			String img=jobject.getString("img");
			String url=jobject.getString("url");
			
			MyApplication.adInfo.Cover=img;
			MyApplication.adInfo.Url=url;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
