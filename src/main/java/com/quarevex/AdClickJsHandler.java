/*
 * Handles an ad click sent from a web page over the JS bridge. The JSON payload is parsed; type 3
 * opens the book detail screen and every other type opens the web ad screen, both through the
 * ranking fragment's activity. After the screen is opened, the page is answered with "success" and
 * a click event carrying the ad id is reported. A JSON error instead shows a toast and skips both.
 */
package com.quarevex;

import android.os.Bundle;

import com.activity.advertisement.AdvertisementActivity;
import com.activity.bookInfo.BookDescActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.Constant;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AdClickJsHandler implements BridgeHandler{

	final RankingReDuFragment rankingFragment;
	AdClickJsHandler(RankingReDuFragment rankingFragment) {
		this.rankingFragment = rankingFragment;
	}
	
	
	@Override
	public void handler(String adinfo, CallBackFunction jsCallBack) {
		
		LogUtil.log(adinfo);
		try{
			// getString, getInt and getLong throw JSONException when a key is missing, so url,
			// type, id and title are required even for book ads, and a missing key stops the
			// handler before any screen opens.
			JSONObject adinfoObj = new JSONObject(adinfo);
			String adUrl = adinfoObj.getString("url");
			int adType = adinfoObj.getInt("type");
			int adId = adinfoObj.getInt("id");
			String adtitle = adinfoObj.getString("title");
			if(adType == 3){
				//广告为书籍
				String book_id = adinfoObj.getString("bookid");
				String book_name = adinfoObj.getString("bookname");
				String book_cover = adinfoObj.getString("bookcover");
				String book_account = adinfoObj.getString("account");
				long book_cryptoid = adinfoObj.getLong("cryptoid");
				int book_compress = adinfoObj.getInt("compress");
				// The chapter key is optional, so the chapter stays 0 when the payload has none.
				int book_chapter = 0;
				if(adinfoObj.has("chapter"))
					book_chapter = adinfoObj.getInt("chapter");
				int book_encrypt_policy = 0;
				try{
					book_encrypt_policy = adinfoObj.getInt("encrypt_policy");
				}catch(Exception e){
					e.printStackTrace();
				}
				//加密策略先不处理
				
				String mWebServerIp_Str = MyApplication.getInstance().preferences.getString("WebSrv", "");
				int mWebServerPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		        
		        
				Bundle bundle = new Bundle();
		        bundle.putString("book_details", "http://" + mWebServerIp_Str +":" + mWebServerPort + "/bookdetails" +  "?"
		        		+ "id=" + book_id + "&"
		        		+ "ostype=1" + "&"
		        		+ "pid=" + Constant.testTag);
		        bundle.putString("book_id", book_id);
		        bundle.putString("bookname", book_name);
		        bundle.putString("bookcover", book_cover);
		        bundle.putString("BOOK_ACCOUNT", book_account);
		        bundle.putLong("BOOK_CRYPTOID", book_cryptoid);
		        bundle.putInt("BOOK_COMPRESS", book_compress);
		        bundle.putLong("BOOK_READTYPE", 0);
		        bundle.putInt("BOOK_OPEN_TYPE", 4);
		        bundle.putInt("BOOK_CHAPTER", book_chapter);
				rankingFragment.activity.openActivity(BookDescActivity.class, bundle);
			}
			else{
				//广告为网页
				Bundle bundle = new Bundle();
		        bundle.putString("adUrl",adUrl);
		        bundle.putInt("adType",adType);
		        bundle.putString("adTitle",adtitle);
		        rankingFragment.activity.openActivity(AdvertisementActivity.class, bundle);
			}
			
			
			// This runs only after openActivity returns, so a parse failure leaves the page's
			// callback unanswered and no click is reported.
			jsCallBack.onCallBack("success");
	        
	        //广告点击日志上报
	        LogReport.getInstance().reportEvent("action",null, "btn_advertisement", adId);
		}catch(JSONException e){
			e.printStackTrace();
			rankingFragment.activity.showToast("解析错误");
		}
	}
	
}
