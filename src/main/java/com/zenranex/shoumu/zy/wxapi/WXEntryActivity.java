/*
 * Receives WeChat SDK callbacks for both login and sharing. onCreate gives the launching intent to
 * the shared wxApi, which calls back onReq or onResp on this activity. A successful authorization
 * response carrying the login state marker hands its code to WeiXin. Any other success is treated
 * as a share and reported using the SHARE_TYPE and SHARE_BOOK_ID values kept in preferences.
 * Failures are divided by the application's wxLoginFlag: login failures go to WeiXin.onLoginError,
 * and share failures reset both stored share values. Each onResp branch closes the activity with
 * finish().
 */
package com.zenranex.shoumu.zy.wxapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.activity.BaseActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.login3rd.weixin.WeiXin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.utils.LogUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Passing this registers the activity as the handler whose onReq and onResp get the SDK's
		// result.
		MyApplication.getInstance().wxApi.handleIntent(getIntent(), this);
		
	}
	
	@Override
	public void onNetEvent(int code) {
	}
	
	@Override
	public void onPacketReceived(byte[] data, int type) {
	}
	

    //接收从微信发来的请求
	private void onGetMessageRequest() {
    }
	
	
    //接收并处理微信发来的命令
	private void onShowMessageRequest(ShowMessageFromWX.Req req) {
    }
	
	//接收从微信发送第三方的消息
	@Override
	public void onReq(BaseReq req) {
    // Request types other than 3 and 4 reach the default case and are ignored.
    switch (req.getType()) {
    	case 3: //微信请求获取消息
    		onGetMessageRequest();
    		break;
    	case 4: //微信请求展示消息
    		onShowMessageRequest((ShowMessageFromWX.Req)req);
    		break;
    	default:
    		break;
       }
    }
	
	//第三方接收微信返回的消息
	@Override
	public void onResp(BaseResp resp) {
		
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            // Success depends on the response class: only an authorization response is a login,
            // and all other responses are handled as a share.
            if (resp instanceof SendAuth.Resp) {//是登录回来的
            	
            	SendAuth.Resp response = (SendAuth.Resp) resp;
            	
                // If the state does not match, the code is not passed on, but the activity still
                // finishes below.
                if (TextUtils.equals(response.state, "novelapp_vendor_login")) {
                    String code = response.code;
                    
                    LogUtil.log("login_3rd :微信登录成功");
                    
                    WeiXin.getInstance().onLoginCode(code);

                }
                
            } else {//没有登录的话就是微信分享
            	showToast("分享成功");
            	//上报分享成功
            	int pageType = MyApplication.getInstance().preferences.getInt("SHARE_TYPE", -1);
            	int bookid = MyApplication.getInstance().preferences.getInt("SHARE_BOOK_ID", -1);
            	// -1 is the default when no share was recorded; then, as for any type outside 1 to
            	// 4, nothing is reported. Types 2 and 4 send an extra single event. Example:
            	// SHARE_TYPE 4 with SHARE_BOOK_ID 57 reports btn_game_buy_ticket_share_success and
            	// single_btn_game_buy_ticket_share_success, each with 57.
            	if (pageType != -1) {
			    	if (pageType == 1) {
			    		LogReport.getInstance().reportEvent("action", null, "btn_titlebar_share_success", bookid);
			    	} else if (pageType == 2) {
			    		LogReport.getInstance().reportEvent("action", null, "btn_game_share_success",bookid);
			    		LogReport.getInstance().reportSingleEvent("action", null, "single_btn_game_share_success",bookid);
			    	} else if (pageType == 3) {
			    		LogReport.getInstance().reportEvent("action", null, "btn_game_buy_book_share_success",bookid);
			    	} else if (pageType == 4) {
			    		LogReport.getInstance().reportEvent("action", null, "btn_game_buy_ticket_share_success",bookid);
			    		LogReport.getInstance().reportSingleEvent("action", null, "single_btn_game_buy_ticket_share_success",bookid);
			    	}
			    }
            }
            
            finish();
            break;

        case BaseResp.ErrCode.ERR_USER_CANCEL:
            //发送取消
            if (MyApplication.getInstance().wxLoginFlag == 1) {//是登录时候取消
            	
            	LogUtil.log("login_3rd :微信取消登录 code:" + resp.errCode);
            	showToast("取消微信登录");
            	WeiXin.getInstance().onLoginError(resp.errCode);
            	
            } else {
            	showToast("分享取消");
            	
            	// Resetting both values to -1 and committing means a later success response
            	// reports nothing unless new share values are stored first.
            	MyApplication.getInstance().editor.putInt("SHARE_TYPE", -1);
            	MyApplication.getInstance().editor.putInt("SHARE_BOOK_ID", -1);
            	MyApplication.getInstance().editor.commit();
            }
            
            finish();
            break;
            
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            //发送被拒绝
            if (MyApplication.getInstance().wxLoginFlag == 1) {//是登录时候被拒绝
            	
            	LogUtil.log("login_3rd :微信登录授权失败 code:" + resp.errCode);
            	showToast("微信授权失败");
            	WeiXin.getInstance().onLoginError(resp.errCode);
            	
            } else {
            	showToast("授权失败");
            	
            	MyApplication.getInstance().editor.putInt("SHARE_TYPE", -1);
            	MyApplication.getInstance().editor.putInt("SHARE_BOOK_ID", -1);
            	MyApplication.getInstance().editor.commit();
            }
            
            finish();
            break;
            
        default:
            // This handles every remaining error code, split between login and share in the same
            // way as the cases above.
            if (MyApplication.getInstance().wxLoginFlag == 1) {//是登录时候错误
            	
            	LogUtil.log("login_3rd :微信登录错误 code:" + resp.errCode);
            	WeiXin.getInstance().onLoginError(resp.errCode);
                showToast("未知错误");
            	
            } else {
            	showToast("其他错误");
            	
            	MyApplication.getInstance().editor.putInt("SHARE_TYPE", -1);
            	MyApplication.getInstance().editor.putInt("SHARE_BOOK_ID", -1);
            	MyApplication.getInstance().editor.commit();
            }
            
            finish();
            break;
        }
        
	}
     
}
