/*
 * Parses a server config reply and copies its qqtips and android_qqkey values into the static
 * Constant.promptText and Constant.apiKey, where other code reads them. Network errors and
 * malformed JSON are only logged, which leaves the previous values in place.
 */
package com.activity.login;

import com.activity.BaseActivity;
import com.common.Constant;
import com.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** The app config from the web server (/book/single/config): the QQ group tip and key. */
public class QqInfoCallback extends StringCallback
{
	final BaseActivity activity;
	
	public QqInfoCallback(BaseActivity activity)
	{
		this.activity=activity;
	}
	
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
			JSONObject jobject=new JSONObject(response);
			// getBoolean throws if result is absent, which skips every update, and a false result
			// changes nothing either.
			boolean result=jobject.getBoolean("result");
			if(result==true)
			{
				// The value field holds JSON as a string, so it is parsed a second time. Each key
				// is copied only when present, so a reply can set one value without clearing the
				// other.
				String value=jobject.getString("value");
				JSONObject vobject=new JSONObject(value);
				if(vobject.has("qqtips"))
				{
					Constant.promptText=vobject.getString("qqtips");
					LogUtil.log("ADD_QQ_TEAM_MESSAGE:"+Constant.promptText);
				}
					
				if(vobject.has("android_qqkey"))
				{
					Constant.apiKey=vobject.getString("android_qqkey");
					LogUtil.log("ADD_QQ_TEAM_KEY:"+Constant.apiKey);
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
