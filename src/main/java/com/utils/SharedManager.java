/*
 * Stores the login type and third-party avatar URLs in the application's SharedPreferences,
 * writing through the application singleton's editor and reading through its preferences. Each
 * write commits right away.
 */
package com.utils;

import android.content.SharedPreferences;

import com.app.MyApplication;

public class SharedManager {

	public  static SharedManager instance =null; 
	public static SharedManager getInstance() {
		if (instance == null) {
			instance = new SharedManager();
		}
		return instance;
	}
	public void setLoginType(int loginType){
		SharedPreferences.Editor editor = MyApplication.getInstance().editor;
		editor.putInt("LoginType", loginType).commit();
	}
	public void setLoginTypeFromString(String loginType){
		int mType=0;
		try {
			// Text that is not a number, including null, is stored as login type 0.
			mType = Integer.valueOf(loginType);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mType=0;
		}
		setLoginType(mType);
	}
	public int getLoginType(){
		int loginType=0;
		try {
			MyApplication app = MyApplication.getInstance();
		SharedPreferences shared = app.preferences;
		loginType= shared.getInt("LoginType", 0);
		} catch (Exception e) {
			e.printStackTrace();
			loginType = 0;
		}
		return loginType;
	}
	public boolean isLoggedIn(){
		int mLoginType = getLoginType();
		// Only types 1 and 2 count as logged in; 0, the default, does not.
		return (mLoginType == 2 || mLoginType == 1) ;
	}
	public void setThirdPartyHeadUrl(String mType,String uid,String headUrl){
		// The key joins the type and uid, so each third-party account keeps its own URL; the
		// getter builds the same key and returns an empty string when nothing is stored.
		String LOGIN_TYPE_3RD_HEAD_KEY = "head_url_3rd-"+mType+"-"+uid;
		SharedPreferences.Editor editor = MyApplication.getInstance().editor;
		editor.putString(LOGIN_TYPE_3RD_HEAD_KEY, headUrl).commit();
	}
	public String getThirdPartyHeadUrl(String mType,String uid){
		String LOGIN_TYPE_3RD_HEAD_KEY = "head_url_3rd-"+mType+"-"+uid;
		SharedPreferences shared = MyApplication.getInstance().preferences;
		return shared.getString(LOGIN_TYPE_3RD_HEAD_KEY, "");
	}
}
