/*
 * Signs a user in with phone number and password, or through Weixin or QQ, over the app's binary
 * request protocol. A phone login starts in onClick, which checks the input and then calls logout.
 * Its sendLogin either sends a 4096 packet at once or asks for a connection, and onNetEvent sends
 * the packet when the connection arrives. Third-party logins get an open id and token from the SDK
 * or from an event-bus MsgBean, then send a 4113 packet. A 4097 reply with code 10000 saves
 * account and token and requests the profile with 8192, and a later 8193 packet fills the shared
 * userInfo. The fields loginType, openId and openToken carry third-party state across these
 * callbacks.
 */
package com.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.register.Register3rdActivity;
import com.activity.register.RegisterActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.bean.MsgBean;
import com.common.Constant;
import com.db.BookReadCountManager;
import com.login3rd.qq.QQLogin;
import com.login3rd.qq.QQUserInfo;
import com.login3rd.weixin.WXAccessToken;
import com.login3rd.weixin.WXUserInfo;
import com.login3rd.weixin.WeiXin;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.net.Connection;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.utils.DbUtil;
import com.utils.JsonUtils;
import com.utils.LogUtil;
import com.utils.SharedManager;
import com.utils.Util;
import com.xw.repo.xedittext.XEditText;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONObject;

import net.RSAHelper;
import com.zenranex.shucheng.R;

/**
 * Acts as its own click handler for the back, register, login and forgot-password views; the
 * Weixin and QQ icons use separate listener objects.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 手机号码输入框
	private XEditText phoneInput = null;
	// 密码输入框
	private XEditText passwordInput = null;
	// 登录按钮
	public TextView loginButton = null;
	// 滚动窗口
	public ScrollView scrollView = null;
	// 忘记密码
	public TextView forgetPasswordButton = null;
	// 微信登录
	public ImageView weixinLoginButton = null;
	// qq登录按钮
	public ImageView qqLoginButton = null;
	// 标题文字
	public TextView titleText = null;
	// 返回按钮
	public RelativeLayout backButton = null;
	// 手机号码
	public String phone = "";
	// 密码
	public String password = "";
	// token
	public String token = "";
	private String savedPhone = "";
	private int savedMode = 0;
	private String savedAccount = "";
	private int savedState = 0;

	public boolean active = false;
	// 注册按钮
	private TextView registerButton = null;
	RelativeLayout tipLayout = null;

	/** 登录类型 */
	byte loginType = 0; // 0默认
						// 1 微信登录
						// 2 QQ登录

	// 界面是否空闲
	public boolean isIdle = true;

	/**
	 * openId and openToken are set from the Weixin access token event or from the QQ SDK, sent by
	 * startThirdPartyLogin, written to preferences by saveThirdPartyToken and emptied by
	 * resetThirdPartyState.
	 */
	String openId = "";
	String openToken = "";

	/** qq */
	Tencent qqApi = null;

	/** 微信 */
	private WXAccessToken weixinAccessToken = null;
	
	/**
	 * Both listeners are built with the field initializers, so they exist before onCreate; each
	 * keeps this activity and calls back into it.
	 */
	public QQLoginUiListener qqLoginListener = new QQLoginUiListener(this);
	public QQUserInfoUiListener qqUserInfoListener = new QQUserInfoUiListener(this);

	/** QQ登录请求 */
	QQLogin qqLogin = null;

	/**
	 * Filled in onClick from the package version name and written first into every phone-login
	 * packet; it stays 0 if the version name is empty.
	 */
	short versionCode = 0;
	/**
	 * Counts user-info requests: requestUserInfo raises it, and the retries in onNetEvent and
	 * onUserInfoReceived stop once it passes 3.
	 */
	public int retryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the event bus from delivering MsgBean events to this activity after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}

	// 获取到消息
	@Override
	public void onPacketReceived(byte[] data, int messageId) {
		try {
			BytesReader bytesReader = new BytesReader(data);
			// 登录
			if (messageId == 4097) {
				// 10000成功
				short stateCode = bytesReader.readShort();
				// On success the reply carries fixed-width strings in this order: account 48,
				// token 32, phone 16.
				if (stateCode == 10000) {
					// 获取账号和token
					String account = bytesReader.readString(48);
					String tokenStr = bytesReader.readString(32);
					LogUtil.log("login token received");
					//获取手机号码
					String phoneStr = bytesReader.readString(16);
					// The phone may come back with the +86 prefix used when sending; for example,
					// +86 followed by 11 digits is stored as the 11 digits alone.
					if(phoneStr.contains("+86")){
						phone = phoneStr.replace("+86", "");
					}else{
						phone = phoneStr;
					}
					// isAutoLogin, Account and Token are written together and committed in one
					// step; logout clears the same three keys.
					MyApplication.getInstance().editor.putBoolean("isAutoLogin", true);
					MyApplication.getInstance().editor.putString("Account", account);
					MyApplication.getInstance().editor.putString("Token", tokenStr);
					MyApplication.getInstance().editor.putString("", phone);
					MyApplication.getInstance().editor.commit();
					// Binds the service held by context with BIND_AUTO_CREATE; serviceBound
					// records whether bindService reported success.
					context.serviceBound=context.bindService(context.serviceIntent, context.serviceConnection, Context.BIND_AUTO_CREATE);												//打开service
					EventBus.getDefault().post(new LoginMsgBean(1));
					// finish only schedules the screen to close, so the steps below still run in
					// this call; saveThirdPartyToken relies on loginType still holding the value
					// set by the third-party flow.
					finish();
					//每次成功登录销毁注册界面
					MyApplication.getInstance().activityStack.finishActivity(RegisterActivity.class);
					//保存第三方登陆的token
					saveThirdPartyToken();
					// 获取用户信息
					requestUserInfo();
					// Saves the user record and loads per-account read counts, both keyed by the
					// application's current account.
					DbUtil.saveUser(MyApplication.getInstance().getAccount());
					BookReadCountManager.getInstance().load(MyApplication.getInstance().getAccount());
					//统计登录
					TalkingDataAppCpa.onLogin(account);
				}
				else if (stateCode == 10120) {
					//需要获取第三方用户信息
					fetchThirdPartyUserInfo();
				} else {
					// Any other code is turned into a message by the application and shown;
					// nothing is retried.
					showToast(MyApplication.getInstance().getErrorMessage(stateCode));
				}
			} else if (messageId == 8193) {
				onUserInfoReceived(bytesReader);
			}
			// close is skipped if a read throws, but the finally block still dismisses the loading
			// dialog on every path.
			bytesReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	// 连接状态回调
	@Override
	public void onNetEvent(int status) {
		// The dialog is dismissed for every status and shown again only while a login packet is
		// built.
		loadingDialog.dismiss();
		// This packet must stay byte-for-byte the same as the one in sendLogin: version, 1, app
		// type 8, device id 64, model 64, +86 phone 48, RSA-encoded password 256, a zero byte,
		// token 32, time 32, test tag 32.
		if (status == Connection.CONNECT) {
			loadingDialog.show("加载中...");
			// 准备好数据
				BytesWriter bytesWriter = new BytesWriter();
				// 写入版本号信息
				bytesWriter.writeShort(versionCode);
				bytesWriter.writeShort(1);
				bytesWriter.writeString(MyApplication.appType, 8);
				bytesWriter.writeString(MyApplication.deviceId, 64);
				bytesWriter.writeString(MyApplication.deviceModel, 64);
				// 手机号码
				bytesWriter.writeString("+86" + phone, 48);
				// 密码
				bytesWriter.writeString(RSAHelper.getInstance().encode(Util.encodePassword(password)),
						256);
				bytesWriter.writeByte((byte) 0);
				// token
				bytesWriter.writeString(token, 32);
				bytesWriter.writeString(Util.getTime(), 32);
				bytesWriter.writeString(Constant.testTag,
						32);
				// 发送请求
				sendRequest(bytesWriter.toByteArray(), 4096);
		} else if (status == 8192) {
			// Status 8192, the same value requestUserInfo sends, triggers another user-info
			// request while retryCount is 3 or less.
			loadingDialog.dismiss();
			// 重试获取用户信息
			if (retryCount <= 3) {
				requestUserInfo();
			}
		}
	}

	// 初始化
	public void initViews() {
		// 标题
		titleText = (TextView) findViewById(R.id.top_title_txtv);
		backButton = (RelativeLayout) findViewById(R.id.top_back_btn);
		backButton.setOnClickListener(this);
		titleText.setText("登录");
		// 注册按钮
		registerButton = (TextView) findViewById(R.id.login_to_register_btn);
		registerButton.setOnClickListener(this);
		// 初始化输入框
		phoneInput = (XEditText) findViewById(R.id.login_phone_num_et);
		// An 11-digit number is shown in groups of three, four and four digits with '-' between
		// them; onClick reads it back without separators through getNonSeparatorText.
		phoneInput.setSeparator("-");
		phoneInput.setPattern(new int[] { 3, 4, 4 });

		passwordInput = (XEditText) findViewById(R.id.login_pwd_et);
		// 滚动窗口
		scrollView = (ScrollView) findViewById(R.id.scrollview_login);
		// 登录按钮
		loginButton = (TextView) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		// 忘记密码
		forgetPasswordButton = (TextView) findViewById(R.id.login_forget_rl);
		forgetPasswordButton.setOnClickListener(this);

		RelativeLayout globalLoginLayout = (RelativeLayout) findViewById(R.id.global_layout_login_ll);
		// 整体布局
		RelativeLayout wholeLoginLayout = (RelativeLayout) findViewById(R.id.whole_layout_login_rl);

		// LoginLayoutListener gets this activity and both layouts, and runs on each global layout
		// pass of the outer layout.
		globalLoginLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new LoginLayoutListener(this, globalLoginLayout, wholeLoginLayout));

		// 微信登录
		weixinLoginButton = (ImageView) findViewById(R.id.weixin_login_iv);
		weixinLoginButton.setOnClickListener(new WeixinLoginClickListener(this));
		// QQ登录按钮
		qqLoginButton =  (ImageView) findViewById(R.id.qq_login_iv);
		qqLoginButton.setOnClickListener(new QQLoginClickListener(this));
		tipLayout = (RelativeLayout) findViewById(R.id.login_error_tip_layout);
		tipLayout.setVisibility(View.GONE);
	}

	// 手机输入框居中
	public void adjustScrollPosition(final View scrollTarget,
			final View contentView) {
		// Posts a ScrollToFocusRunnable for both views to the handler after a 300 ms delay instead
		// of running it at once.
		handler.postDelayed(new ScrollToFocusRunnable(this, scrollTarget, contentView),
				300);
	}

	// 用来处理界面点击事件
	@Override
	public void onClick(View view) {
		if (view == loginButton) {
			// 获取输入的手机和密码
			phone = phoneInput.getNonSeparatorText().toString();
			// Checks run in order and stop at the first failure with a toast: empty phone, phone
			// format, empty password, then a length of 6 to 20 characters. The token is read
			// before logout clears the stored Token, so the saved value still reaches the login
			// packet.
			password = passwordInput.getText().toString();
			// 现有token
			token = MyApplication.getInstance().preferences.getString("Token", "");
			// 检查手机号码格式
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号");
				return;
			} else if (!(Util.matches(phone, "^\\+86(1[3-578])\\d{9}$"))) {
				// 手机格式有误
				showToast("输入的手机号格式不正确");
				return;
			} else if (TextUtils.isEmpty(password)) {
				showToast("请输入密码");
				return;
			} else if (password.length() < 6) {
				showToast("密码长度不得低于6位");
				return;
			} else if(password.length() > 20){
				showToast("密码长度不得高于20位");
				return;
			}

			// 获取当前的版本号
			String versionName = "";
			try {
				versionName = getPackageManager().getPackageInfo(
						getPackageName(),
						PackageManager.GET_CONFIGURATIONS).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// The version name must be digits and dots that fit a short once the dots are removed,
			// or parseShort throws; for example, 1.2.3 becomes 123. An empty name keeps the
			// previous versionCode.
			if (versionName.length() > 0) {
				versionCode = Short.parseShort(versionName.replaceAll("\\.", ""));
			}
			// 先登出再登录
			logout();
			// 显示加载
			loadingDialog.show("加载中...");
		} else if (view == backButton) {
			// 回到前一个界面
			finish();
		} else if (view == registerButton) {
			// 注册界面
			openActivity(RegisterActivity.class);
		} else if (view == forgetPasswordButton) {
			// 忘记密码
			openActivity(ResetPwdActivity.class);
		}
	}

	/**
	 * Handles third-party results posted with action 3rd_login_receiver; receiver_type picks the
	 * step: 1 brings the Weixin access token, 2 the Weixin profile, and 3 to 5 only end or reset
	 * the attempt.
	 */
	public void onEventMainThread(MsgBean msgBean) {
		// 第三方登录
				if (TextUtils.equals(msgBean.getAction(), 
						"3rd_login_receiver")) {
					int receiverType = msgBean.getInt("receiver_type");
					switch (receiverType) {
					case 1:
						weixinAccessToken = (WXAccessToken) msgBean
								.getObject("weixin_access_token");
						// The token's fields are stored before errcode is checked; the kept
						// weixinAccessToken is what case 2 later passes to onWeixinUserInfo.
						if (weixinAccessToken != null) {
							this.loginType = 1;
							this.openId = weixinAccessToken.openid;
							this.openToken = weixinAccessToken.access_token;
							// 隐藏动画
							hideLoading();

							LogUtil.log("login_3rd :微信登录 WEIXIN_LOGIN wxAccessToken errcode :"
									+ weixinAccessToken.errcode
									+ " errmsg :"
									+ weixinAccessToken.errmsg
									+ " wxAccessToken :"
									+ weixinAccessToken.toString());
							// The test reduces to errcode empty or equal to 0; any other code
							// shows errcode and errmsg in a toast and sends nothing to the server.
							if (TextUtils
									.isEmpty(weixinAccessToken.errcode)
									|| (!TextUtils
											.isEmpty(weixinAccessToken.errcode) && TextUtils
											.equals(weixinAccessToken.errcode,
													"0"))) {
								LogUtil.log("login_3rd :微信获取oppenid token成功 发送sendReqLogin3rdGetSrv login_type:"
										+ loginType
										+ "openid:"
										+ openId);
								startThirdPartyLogin();
							} else {
								showToast("errcode :"
										+ weixinAccessToken.errcode
										+ "errmsg :"
										+ weixinAccessToken.errmsg);
							}
						}
						break;
					case 2:
						WXUserInfo wxUserInfo = (WXUserInfo) msgBean
								.getObject("weixin_user_info");
						if (wxUserInfo != null) {
							// 隐藏动画
							hideLoading();
							LogUtil.log("login_3rd :微信登录 WEIXIN_USER_INFO wxUserInfo errcode :"
									+ wxUserInfo.errcode
									+ " errmsg :"
									+ wxUserInfo.errmsg
									+ " wxUserInfo :" + wxUserInfo.toString());
							if (TextUtils
									.isEmpty(wxUserInfo.errcode)
									|| (!TextUtils.isEmpty(wxUserInfo.errcode) && TextUtils
											.equals(wxUserInfo.errcode, "0"))) {
								// onWeixinUserInfo reads access_token from the token kept by case
								// 1, so a case 1 event must have arrived before this one.
								onWeixinUserInfo(
										weixinAccessToken, wxUserInfo);
							} else {
								showToast("errcode :"
										+ wxUserInfo.errcode
										+ "errmsg :"
										+ wxUserInfo.errmsg);
							}
						}
						break;
					case 3:
						// 隐藏动画
						hideLoading();
						break;
					case 4:
						// Case 4 clears all third-party state before hiding loading; case 3 only
						// hides it.
						resetThirdPartyState();
						// 隐藏动画
						hideLoading();
						break;
					case 5:
						LogUtil.log("微信登录:"
								+ msgBean.getString("weixin_login_error_info"));
						// 隐藏动画
						hideLoading();
						// Besides the log line, the only response to case 5 is a dialog asking the
						// user to correct the device clock.
						showClockErrorDialog();
					default:
						break;
					}
				}
	}
	
	// 获取微信用户信息
		public void onWeixinUserInfo(WXAccessToken wxAccessToken,
				WXUserInfo wxUserInfo) {
			// The birth date sent is today's date 18 years back; Calendar.MONTH counts from 0,
			// hence the +1. On a day in the third month of year Y, the fields become Y-18, 3 and
			// that day.
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DATE);
			// sex 1 maps to 1 and any other value to 0; the 1 after the day marks Weixin, where
			// onQQUserInfo passes 2.
			String string3rdInfo = JsonUtils.getInstance().build3rdUserInfo(
					wxUserInfo.nickname,
					TextUtils.equals(wxUserInfo.sex, "1") ? "1" : "0",
					wxUserInfo.headimgurl, (year - 18) + "",
					(month) + "", day + "", "1", wxUserInfo.openid,
					wxAccessToken.access_token);
			// An empty JSON string counts as failure; otherwise the whole string goes to
			// Register3rdActivity under the key binding_phone.
			if (TextUtils.isEmpty(string3rdInfo)) {
				showToast("获取微信登录用户信息失败");
			} else {
				LogUtil.log("login_3rd :用户三方登陆  微信登录进入绑定手机号:"
						+ string3rdInfo);
				Bundle bundle = new Bundle();
				bundle.putString("binding_phone", string3rdInfo);
				openActivity(Register3rdActivity.class,
						bundle);
			}
		}
		
		// 重置第三方类型
		public void resetThirdPartyState() {
			// 登录类型
			loginType = 0;
			// 第三方id
			openId = "";
			// 第三方Token
			openToken = "";
			// Also drops weixinAccessToken and qqLogin, so case 2 of onEventMainThread has no
			// stored token until case 1 arrives again.
			weixinAccessToken = null;
			qqLogin = null;
		}
		
		/** 微信登录 */
		public void loginWithWeixin() {
			LogUtil.log("login_3rd :用户三方登录 微信登录");
			// Sets the application-wide wxLoginFlag to 1 and loginType to 1 before the request;
			// nothing here waits for the answer.
			MyApplication.getInstance().wxLoginFlag = 1;
			loginType = 1;
			// 显示加载动画
			showLoading();
			// Sends an authorization request with scope snsapi_userinfo and a fixed state string
			// through the application's Weixin API object.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "novelapp_vendor_login";
			MyApplication.getInstance().wxApi.sendReq(req);
		}
		
		/**
		 * QQ登录
		 */
		public void loginWithQQ() {
			LogUtil.log("login_3rd :用户三方登录 QQ登录");
			loginType = 2;
			showLoading();
			// 登录QQ
			qqApi = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			// When qqApi.isSessionValid() holds, getOpenId() and getAccessToken() become openId and openToken and the server login
			// starts at once. Otherwise qqLoginListener finishes the same steps.
			if (qqApi.isSessionValid()) {
				loginType = 2;
				openId = qqApi.getOpenId();
				openToken = qqApi.getAccessToken();
				hideLoading();
				startThirdPartyLogin();
			} else {
				// Asks for the get_user_info and get_simple_userinfo scopes; the outcome reaches
				// qqLoginListener.
				qqApi.login(this,
						"get_user_info,get_simple_userinfo", qqLoginListener);
			}
		}
		
		/**
		 * QQ 登出
		 */
		public void logoutQQ(){
			// qqApi must already exist. loginType 2, which both callers need before reaching this,
			// is set only in loginWithQQ, which creates qqApi, and in its login listener.
			qqApi.logout(this);
			qqLogin = null;
		}
		
		/**
		 * QQ获取用户信息
		 */
		public void fetchQQUserInfo(){
			// Builds a UserInfo from the current QQ token; the answer goes to qqUserInfoListener,
			// which hands it to onQQUserInfo.
			UserInfo userInfo = new UserInfo(
					LoginActivity.this, qqApi.getQQToken());
			userInfo.getUserInfo(qqUserInfoListener);
		}
		
	
		
		// 显示加载界面
		public void showLoading() {
			// isIdle is cleared even when no dialog is shown. The dialog opens only if it exists
			// and is not already showing, with a Weixin-specific message when loginType is 1.
			isIdle = false;
			try {
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					String loadingMsg = "3方登录信息同步中...";
					if (loginType == 1) {
						loadingMsg = "微信登录中";
					}
					loadingDialog.show(loadingMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	
		
		// 隐藏加载界面
		public void hideLoading() {
			// Mirrors showLoading: isIdle is set, and the dialog is dismissed only if it is
			// showing; dialog exceptions are printed, not thrown.
			isIdle = true;
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/** QQ用户信息 */
		public void onQQUserInfo(QQUserInfo userInfo) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DATE);
			// Builds the same payload as onWeixinUserInfo from QQ values: a gender equal to the
			// male label maps to 1, the platform marker is 2, and the open id and token come from
			// qqApi rather than from fields.
			String string3rdInfo = JsonUtils.getInstance().build3rdUserInfo(
					userInfo.nickname,
					TextUtils.equals(userInfo.gender, "男") ? "1" : "0",
					userInfo.figureUrl, (year - 18) + "",
					(month) + "", day + "", "2", qqApi.getOpenId(), qqApi.getAccessToken());
			if (TextUtils.isEmpty(string3rdInfo)) {
				showToast("获取QQ登录用户信息失败");
			} else {
				LogUtil.log("login_3rd :用户三方登陆  QQ登录进入绑定手机号:" + string3rdInfo);
				Bundle bundle = new Bundle();
				bundle.putString("binding_phone", string3rdInfo);
				openActivity(Register3rdActivity.class,
						bundle);
			}
		}
		
		// 时钟对话框
		public void showClockErrorDialog() {
			// Uses the platform AlertDialog built on context; its button is handled by a
			// ClockErrorDialogListener given this activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("温馨提示");
			builder.setMessage("登录失败可能由于客户端时间不正确导致，请先校准客户端时间再重新登录");
			builder.setPositiveButton("知道了",
					new ClockErrorDialogListener(this));
			builder.show();
		}
		
		// 第三方登出
		public void logoutThirdParty() {
			// 第三方退出
			switch (loginType) {
			// Only QQ keeps an SDK session to end; Weixin and phone login need nothing here.
			case 2:
				logoutQQ();
				break;
			case 1:
				break;
			}
		}
		
		// 开始第三方登录
		public void startThirdPartyLogin() {
			// Sends whatever loginType, openId and openToken hold right now; each caller sets all
			// three just before calling.
			sendThirdPartyLoginRequest(loginType, openId, openToken);
		}
		
		// 发送第三方登录请求
		public void sendThirdPartyLoginRequest(byte login_type, String openid,
				String opentoken) {
			// 准备好数据
			
				String versionName = "";
				try {
					versionName = getPackageManager().getPackageInfo(
							getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionName;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				// A local versionCode hides the field and is computed afresh, so this packet does
				// not depend on onClick having run.
				short versionCode = 0;
				if (versionName.length() > 0) {
					versionCode = Short.parseShort(versionName.replaceAll("\\.", ""));
				}
				// Layout: version, 1, app type 8, device id 64, model 64, login type byte, open id
				// 256, open token 256, test tag 32, sent as 4113.
				BytesWriter bytesWriter = new BytesWriter();
				// 写入版本号信息
				bytesWriter.writeShort(versionCode);
				bytesWriter.writeShort(1);
				bytesWriter.writeString(MyApplication.appType, 8);
				bytesWriter.writeString(MyApplication.deviceId, 64);
				bytesWriter.writeString(MyApplication.deviceModel, 64);
				// 登录方式
				bytesWriter.writeByte(login_type);
				// oppenid
				bytesWriter.writeString(openid, 256);
				// opentoken
				bytesWriter.writeString(opentoken, 256);
				bytesWriter.writeString(Constant.testTag,
						32);
				// 发送请求
				sendRequest(bytesWriter.toByteArray(),
						4113);
				// Logs the id in hex, so 4113 appears as 1011.
				LogUtil.log("sendId:"
						+ Integer.toHexString(4113));
			
		}
		
		/** 保存第三方登陆的token */
		public void saveThirdPartyToken() {

			// Every branch records loginType through SharedManager, so a phone login stores 0;
			// only types 1 and 2 also write OpenID and OpenToken.
			switch (loginType) {
			case 1:
				// 写入本地
				SharedManager.getInstance().setLoginType(loginType);
				MyApplication.getInstance().editor.putString("OpenID", openId);
				MyApplication.getInstance().editor.putString("OpenToken", openToken);
				MyApplication.getInstance().editor.commit();
				break;
			case 2:
				// 写入本地
				SharedManager.getInstance().setLoginType(loginType);
				MyApplication.getInstance().editor.putString("OpenID", openId);
				MyApplication.getInstance().editor.putString("OpenToken", openToken);
				MyApplication.getInstance().editor.commit();

				// After saving, the QQ SDK session is ended; the saved open id and token stay in
				// preferences.
				logoutQQ();
				break;
			default:
				SharedManager.getInstance().setLoginType(loginType);
				break;
			}
		}
		
		// 获取第三方的基本信息
		public void fetchThirdPartyUserInfo() {
			// Reached when the login reply carries code 10120; loading is shown first, then the
			// profile is fetched from the platform that loginType names.
			LogUtil.log("login_3rd :用户三方登陆 获取用户信息 login_type:" + loginType
					+ "openid:" + openId);
			showLoading();
			switch (loginType) {
			case 1:
				// Weixin needs the token kept from the access token event; without it no profile
				// request is made.
				if (weixinAccessToken != null) {
					WeiXin.getInstance().requestUserInfo(weixinAccessToken.access_token,
							weixinAccessToken.openid);
				}
				break;
			case 2:
				// QQ is asked only when qqApi exists, that is, after loginWithQQ has run in this
				// activity.
				if (qqApi != null) {
					fetchQQUserInfo();
				}
				break;
			case 0:
				break;
			default:
				break;
			}
		}
		
		// 获取用户信息
				public void requestUserInfo() {
					// Traced from 0, the first call makes the count 1. Failures retry at 1, 2 and
					// 3, giving 2, 3 and 4, and at 4 the check fails. So at most four requests go
					// out in one run of failures unless retryCount is reset.
					retryCount++;
					BytesWriter writer = new BytesWriter();
					// The request has an empty payload; the profile is parsed when a packet with
					// id 8193 arrives.
					sendRequest(writer.toByteArray(), 8192);
				}
				
				// 处理用户信息
				public void onUserInfoReceived(BytesReader bytesReader) {
					// 14017 is success. The fields follow in a fixed order: account 48, nickname
					// 64, image URL 128, auth byte, five longs, author byte, setting long.
					short stateCode = bytesReader.readShort();
					if (stateCode == 14017) {
						// 账户
						MyApplication.getInstance().userInfo.setAccount(bytesReader
								.readString(48));
						// 昵称
						MyApplication.getInstance().userInfo.setNickName(bytesReader
								.readString(64));
						// 头像地址
						MyApplication.getInstance().userInfo.setImgUrl(bytesReader
								.readString(128));
						// 认证状态
						if (bytesReader.readByte() == 1) {
							MyApplication.getInstance().userInfo.setAuthed(true);
						} else {
							MyApplication.getInstance().userInfo.setAuthed(false);
						}

						// 金钱
						MyApplication.getInstance().userInfo.setMoney(bytesReader.readLong());
						// 鲜花数
						MyApplication.getInstance().userInfo.setFlowers(bytesReader.readLong());
						// 推书卡数
						MyApplication.getInstance().userInfo.setThroughcard(bytesReader.readLong());
						// 收入
						MyApplication.getInstance().userInfo.setIncome(bytesReader.readLong());
						// 作品
						MyApplication.getInstance().userInfo.setWorks(bytesReader.readLong());
						// 是否认证作者
						MyApplication.getInstance().userInfo.setIsauthor(bytesReader.readByte());
						MyApplication.getInstance().userInfo.setSetting(bytesReader.readLong());

						// LoginMsgBean(1001) is posted only after every field is stored, so
						// listeners see a complete userInfo.
						EventBus.getDefault().post(
								new LoginMsgBean(1001));
					} else {
						showToast(MyApplication.getInstance().getErrorMessage(stateCode));
						// On failure the mapped message is shown, and the request is repeated
						// while retryCount is 3 or less.
						if (retryCount <= 3) {
							requestUserInfo();
						}
					}
				}
				
				// 退出
				public void logout() {
					// User data is cleared and any connection closed before sendLogin. The saved
					// Token and Account are wiped only after the send, which is why onClick reads
					// the token first.
					MyApplication.getInstance().clearUserData();
					if (MyApplication.getInstance().connection != null) {
						MyApplication.getInstance().connection.close();
					}
					sendLogin();
					MyApplication.getInstance().editor.putBoolean("isAutoLogin", false);
					MyApplication.getInstance().editor.putString("Token", "");
					MyApplication.getInstance().editor.putString("Account", "");
					MyApplication.getInstance().editor.commit();
					EventBus.getDefault().post(new LoginMsgBean(2));
				}
				
				// 退出
				public void logoutAndReset() {
					// Does the same clearing as logout, but only asks for a connection and sends
					// no login packet; onNetEvent will still build one from the current phone and
					// password fields once connected.
					MyApplication.getInstance().clearUserData();
					if (MyApplication.getInstance().connection != null) {
						MyApplication.getInstance().connection.close();
					}
					if (Util.needConnect()) {
						sendRequest(null, Connection.CONNECT);
					}
					MyApplication.getInstance().editor.putBoolean("isAutoLogin", false);
					MyApplication.getInstance().editor.putString("Token", "");
					MyApplication.getInstance().editor.putString("Account", "");
					MyApplication.getInstance().editor.commit();
					EventBus.getDefault().post(new LoginMsgBean(2));
				}
				
				// 登录
				public void sendLogin() {
					// When Util.needConnect() is true, only 4112 goes out, with no payload;
					// onNetEvent then builds the packet on a 4112 status. Otherwise the
					// packet is sent right away.
					if (Util.needConnect()) {
						sendRequest(null, Connection.CONNECT);
					} else {
						// 准备好数据
						BytesWriter bytesWriter = new BytesWriter();
						// 写入版本号信息
						bytesWriter.writeShort(versionCode);
						bytesWriter.writeShort(1);
						bytesWriter.writeString(MyApplication.appType, 8);
						bytesWriter.writeString(MyApplication.deviceId, 64);
						bytesWriter.writeString(MyApplication.deviceModel, 64);
						// 手机号码
						bytesWriter.writeString("+86"+phone,
								48);
						// 密码
						bytesWriter.writeString(RSAHelper.getInstance().encode(Util.encodePassword(password)),
								256);
						// The zero byte sits between password and token in both copies of this
						// packet.
						bytesWriter.writeByte((byte) 0);
						// token
						bytesWriter.writeString(token, 32);
						bytesWriter.writeString(Util.getTime(), 32);
						bytesWriter.writeString(Constant.testTag,
								32);
						// 发送请求
						sendRequest(bytesWriter.toByteArray(), 4096);
					}
				}

	/**
	 * Receives the QQ SDK login result; on success it reads the open id and token from qqApi, not
	 * from the parsed QQLogin, and starts the server login.
	 */
	public static class QQLoginUiListener implements IUiListener {

		final LoginActivity activity;

		public QQLoginUiListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel() {
			// Cancel and error only hide loading and show a toast; no server request is sent.
			activity.hideLoading();
			activity.showToast("用户取消");
		}

		@Override
		public void onComplete(Object value) {
			activity.qqLogin = QQLogin.fromJson(
					value.toString());
			activity.loginType = 2;
			activity.openId = activity.qqApi.getOpenId();
			activity.openToken = activity.qqApi
					.getAccessToken();
			activity.hideLoading();
			LogUtil.log("login_3rd :QQ获取oppenid token成功 发送sendReqLogin3rdGetSrv login_type:"
					+ activity.loginType + "openid:" + activity.openId);
			activity.startThirdPartyLogin();
		}

		@Override
		public void onError(UiError uiError) {
			activity.hideLoading();
			activity.showToast("用户登录错误:" + uiError.errorMessage);
		}
	}

	/**
	 * Turns the QQ profile answer into a QQUserInfo: value is cast to JSONObject, and optString
	 * gives an empty string for any missing key.
	 */
	public static class QQUserInfoUiListener implements IUiListener {

		final LoginActivity activity;

		public QQUserInfoUiListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel() {
			activity.hideLoading();
		}

		@Override
		public void onComplete(Object value) {
			JSONObject json = (JSONObject) value;
			QQUserInfo userInfo = new QQUserInfo();
			userInfo.nickname = json.optString("nickname");
			userInfo.gender = json.optString("gender");
			userInfo.figureUrl = json.optString("figureurl_qq_2");
			activity.hideLoading();
			activity.onQQUserInfo(userInfo);
		}

		@Override
		public void onError(UiError uiError) {
			activity.hideLoading();
			activity.showToast("获取QQ登录用户信息失败:" + uiError.errorMessage);
		}
	}
}
