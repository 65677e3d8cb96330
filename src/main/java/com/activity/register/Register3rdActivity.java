/*
 * Completes sign-in for a user arriving from a third-party login. The intent extra binding_phone
 * carries a JSON profile: initViews displays it, and sendThirdLoginRequest packs it into a binary
 * request sent with code 4114. A 4099 reply stores the account and token in preferences, then
 * either starts an avatar download through GetSDKHeadAsync or requests user info with code 8192.
 * Attribute-change replies (8465) and avatar upload errors both continue to requestUserInfo. The
 * 8193 user-info reply fills MyApplication's userInfo before onLoginSuccess binds the service and
 * closes the login screens, while backing out posts a cancel message instead.
 */
package com.activity.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.login.LoginActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.bean.MsgBean;
import com.common.Constant;
import com.login3rd.GetSDKHeadAsync;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.LogUtil;
import com.utils.SharedManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import com.zenranex.shucheng.R;

public class Register3rdActivity extends BaseActivity implements View.OnClickListener {

	public Button registerButton = null;

	public RelativeLayout backLayout = null;

	public ImageView avatarView = null;

	public TextView nickNameView = null;

	public TextView titleView = null;

	/**
	 * Holds the profile JSON from the intent extra binding_phone; it is null when the extra is
	 * absent, which onClick's isEmpty check and initViews' catch both tolerate.
	 */
	public String userInfoJson = "";
	
	private String phonePattern = "";
	
	private boolean loginFlag = false;
	
	private String pendingText = "";

	/**
	 * Filled from the profile in sendThirdLoginRequest and read again in handleLoginResult, so
	 * they are set before any 4099 reply this activity sent for is handled.
	 */
	private String nickName = "";
	private String headUrl = "";
	private String loginType = "";
	/**
	 * Numeric form of loginType; -1 means LoginType did not parse as a byte or was itself "-1",
	 * and either way the request is refused.
	 */
	private byte loginTypeCode = -1;
	private String openId = "";
	private String openToken = "";

	/**
	 * Decremented once per message by MyHandler; canSendCode becomes true again when it reaches
	 * zero.
	 */
	private int countdownSeconds = 60;

	private final MyHandler countdownHandler = new MyHandler(this);

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<Register3rdActivity> mActivity;

		MyHandler(Register3rdActivity activity) {
			mActivity = new WeakReference<Register3rdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Register3rdActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// Each message takes one second off and reposts itself with the same what after 1000
			// ms. Starting from 60, the 60th message brings it to 0, stops the chain and reopens
			// sending.
			theActivity.countdownSeconds--;
			if (theActivity.countdownSeconds > 0) {
				// 每秒递减一次倒计时
				sendEmptyMessageDelayed(msg.what, 1000);
			} else {
				theActivity.canSendCode = true;
			}
		}
	}

	public boolean canSendCode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_3rd);
		userInfoJson = getIntent().getStringExtra("binding_phone");
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On each ACTION_DOWN, hides the soft keyboard when the focused view is an EditText and
		// the touch falls outside it; the event is passed on in both cases.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View focusView = getCurrentFocus();
			// isTouchOutsideEditText returns false for a null focus, so focusView is never
			// dereferenced when nothing has focus.
			if (isTouchOutsideEditText(focusView, ev)) {
				hideKeyboard(focusView.getWindowToken());
			}

		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's rectangle in window coordinates. The bounds are
	 * exclusive, so a touch exactly on an edge pixel counts as outside, and any view that is not
	 * an EditText yields false.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		boolean touchOutside = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				touchOutside = false;
			} else {
				touchOutside = true;
			}
		}
		return touchOutside;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard(IBinder token) {
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {

		// The title-bar back button behaves like onBackPressed: it posts the cancel message before
		// finishing.
		if (v == backLayout) {
			postCancelLogin();
			showToast("取消登录");
			finish();
		} else if (v == registerButton) {
			phonePattern = "^\\+86(1[3-578])\\d{9}$";
            // Without the profile JSON there is nothing to send. Otherwise the loading dialog
            // stays up until a reply, a validation error or a network failure dismisses it.
            if (TextUtils.isEmpty(userInfoJson)) {
                showToast("获取用户信息错误");
            } else {
                loadingDialog.show("三方数据同步中...");
                sendThirdLoginRequest();
            }

		}
	}

	@Override
	public void onPacketReceived(byte[] data, int requestCode) {

		// Dispatches by reply code. The first two handlers build their own readers from data,
		// while the user-info handler gets one built here.
		if (requestCode == 4099) {
			handleLoginResult(data, requestCode);
		} else if (requestCode == 8465) {
			handleModifyResult(data, requestCode);
		} else if (requestCode == 8193) {
			BytesReader bytesReader = new BytesReader(data);
			handleUserInfo(bytesReader);
		}
	}

	@Override
	public void onNetEvent(int requestCode) {
		// Only 4114 and 8464 failures are reported; others pass silently.
		loadingDialog.dismiss();
		if (requestCode == 4114) {
            showToast("注册失败");
        } else if (requestCode == 8464) {
            showToast("修改用户属性失败");
		}
	}

	public void initViews() {

		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("用户信息");

		registerButton = (Button) findViewById(R.id.btn_confirm);
		registerButton.setOnClickListener(this);

		avatarView = (ImageView)findViewById(R.id.iv_avatar);
		nickNameView = (TextView)findViewById(R.id.tv_nick_name);
		try {
			// A null profile or a missing NickName or HeadUrl key is caught and only printed,
			// leaving the views unchanged.
			JSONObject object = new JSONObject(userInfoJson);
			String name = object.getString("NickName");
			String avatar = object.getString("HeadUrl");
			ImageLoader.getInstance().displayImage(avatar,avatarView);
			nickNameView.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses every profile field and validates it, then writes the fixed-layout login packet and
	 * sends it with code 4114. Each validation failure dismisses the loading dialog and shows a
	 * toast before returning, so the packet is never sent with a field that failed its check.
	 */
	public void sendThirdLoginRequest() {
		BytesWriter sendPacket = new BytesWriter();
		String sexText = "";
		String birthYearText = "";
		String birthMonthText = "";
		String birthDayText = "";
		try {
			// Every key is required: getString throws on a missing one, which aborts the whole
			// request.
			JSONObject object = new JSONObject(userInfoJson);
			nickName = object.getString("NickName");
			sexText = object.getString("Gender");
			headUrl = object.getString("HeadUrl");
			birthYearText = object.getString("BirthYear");
			birthMonthText = object.getString("BirthMonth");
			birthDayText = object.getString("BirthDay");
			loginType = object.getString("LoginType");
			openId = object.getString("OpenID");
			openToken = object.getString("OpenToken");
		} catch (JSONException e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			showToast("解析用户数据错误");
			return;
		}
		// Only the exact text "0" gives 0; any other value, including an empty one, becomes 1.
		byte sex = 1;
		if (TextUtils.equals(sexText, "0")) //性别
		{
			sex = 0;
		}
		// A non-numeric or out-of-range value leaves the field at 0, for example BirthMonth "200",
		// which overflows a byte. The check below then rejects it.
		short birthYear = 0;
		try {
			birthYear = Short.valueOf(birthYearText);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		byte birthMonth = 0;
		try {
			birthMonth = Byte.valueOf(birthMonthText);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		byte birthDay = 0;
		try {
			birthDay = Byte.valueOf(birthDayText);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Zero in any birth field means it failed to parse or really was 0; either way the request
		// is refused.
		if(birthYear == 0 || birthMonth == 0 || birthDay == 0){
			loadingDialog.dismiss();
			showToast("出生日期错误");
			return ;
		}
		try {
			loginTypeCode = Byte.valueOf(loginType);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			loginTypeCode = -1;
		}
		if (loginTypeCode == -1) {
			loadingDialog.dismiss();
			showToast("登录类型错误");
			return;
		}
		// The version name becomes a short by dropping its dots, so "2.3.1" gives 231. Any other
		// character, or a result above 32767, makes parseShort throw, and that exception is not
		// caught here.
		String version = "";
		try {
			version = this.getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		short versionCode = 0;
		if (version.length() > 0) {
			versionCode = Short.parseShort(version.replaceAll("\\.", ""));
		}
		// The field order and the widths passed to writeString make up the packet layout, so
		// moving a write or changing a width changes the bytes sent. The device id goes in twice,
		// at widths 8 and 64.
		sendPacket.writeShort(versionCode);
		sendPacket.writeShort(1);
		sendPacket.writeString(MyApplication.deviceId,
				8);
		sendPacket.writeString(
				MyApplication.deviceModel,
				64);
		sendPacket.writeString(
				MyApplication.deviceId,
				64);
		sendPacket.writeString(nickName, 64);//昵称
		sendPacket.writeByte(sex);// 性别
		sendPacket.writeInt(0);
		sendPacket.writeShort(birthYear); //出生年份
		sendPacket.writeByte(birthMonth); //出生月份
		sendPacket.writeByte(birthDay); //出生日
		sendPacket.writeByte(loginTypeCode); //登录类型
		sendPacket.writeString(openId, 256);
		sendPacket.writeString(openToken, 256);
		sendPacket.writeString(Constant.testTag, 32);
		LogUtil.log("sendId:" + Integer.toHexString(4114));
		sendRequest(sendPacket.toByteArray(), 4114);
	}

	@Override
	public void sendRequest(byte[] data, int requestCode) {
		super.sendRequest(data, requestCode);

	}

	/**
	 * Reads an unsigned result code. A 10100 reply carries a 48-wide account id and a 32-wide
	 * token, and any other code is turned into text by getErrorMessage. A failing read dismisses
	 * the dialog and shows the registration-failure toast.
	 */
	public void handleLoginResult(byte[] data, int requestCode) {

		try {
			BytesReader bytesReader = new BytesReader(data);
			int result = bytesReader.readUnsignedShort();
			LogUtil.log("result:" + result);
			if (result == 10100) {
				String accountId = bytesReader.readString(48);
				String token = bytesReader.readString(32);

				LogUtil.log("UserID:" + accountId);
				MyApplication.getInstance().editor.putBoolean("isAutoLogin",
						true);
				MyApplication.getInstance().editor.putString("Account",
						accountId);
				MyApplication.getInstance().editor.putString("Token", token);
				MyApplication.getInstance().editor.putString("OpenID", openId);
				MyApplication.getInstance().editor.putString("OpenToken", openToken);
				// The commit has to come before downloadCachedHead, which reads Account back from
				// preferences.
				MyApplication.getInstance().editor.commit();
				SharedManager.getInstance().setLoginTypeFromString(loginType);
				// The URL is stored under the loginType string, but downloadCachedHead looks it up
				// with "" + getLoginType(). The two keys match only when that text equals
				// loginType, for example both "2".
				SharedManager.getInstance().setThirdPartyHeadUrl(accountId, loginType, headUrl);
				// On this path the loading dialog is left showing, and onLoginSuccess dismisses it
				// at the end of the avatar and user-info chain.
				downloadCachedHead();
				MyApplication.getInstance().userInfo.account = accountId;
				MyApplication.getInstance().userInfo.nickName = nickName;
			} else {
				loadingDialog.dismiss();
				showToast(MyApplication.getInstance().getErrorMessage(result));
			}
			if (bytesReader != null) {
				bytesReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			showToast("注册失败");
		}
	}

	/**
	 * Posts the action 3rd_login_receiver with receiver_type 4 and the original profile JSON under
	 * binding_phone, for whichever subscriber handles that action.
	 */
	public void postCancelLogin(){
		MsgBean msg = new MsgBean("3rd_login_receiver");
		msg.put("receiver_type", 4);
		msg.put("binding_phone", userInfoJson );
		EventBus.getDefault().post(msg);
	}

	/**
	 * Acts only when SharedManager reports a login. A stored avatar URL starts GetSDKHeadAsync and
	 * is then cleared, so a second call falls through to requestUserInfo; with no URL, user info
	 * is requested at once.
	 */
	public void downloadCachedHead(){
		if(SharedManager.getInstance().isLoggedIn()){
			String accountId = MyApplication.getInstance().preferences.getString("Account", "");
			int type = SharedManager.getInstance().getLoginType();
			String cachedHeadUrl = SharedManager.getInstance().getThirdPartyHeadUrl(accountId, "" + type);
			if(!TextUtils.isEmpty(cachedHeadUrl)){
				GetSDKHeadAsync async = new GetSDKHeadAsync();
				async.setListener(new Register3rdAvatarListener(this));
				async.execute(cachedHeadUrl);
				SharedManager.getInstance().setThirdPartyHeadUrl(accountId,"" + type,"");
			} else {
				requestUserInfo();
			}
		}
	}

	/**
	 * Wraps the URL as {"cover": url} and sends it as an attribute change through
	 * sendModifyAttributes.
	 */
	public void uploadHeadImage(String url){
		try {
			JSONObject object = new JSONObject();
			object.put("cover",url);
			String attributes = object.toString();
			if(!TextUtils.isEmpty(attributes)){
                sendModifyAttributes(attributes);
			}
        }catch (JSONException e){
			e.printStackTrace();
			showToast("上传头像失败 err:"+e.toString());
		}
	}

	/**
	 * An avatar upload error still continues to requestUserInfo, so the login chain reaches
	 * onLoginSuccess.
	 */
	public void onEventMainThread(MsgBean msg) {
        String msgType = msg.getAction();
        if (TextUtils.equals(msgType, "upload_head_error")) {
            showToast("上传图像失败！");
            requestUserInfo();
        }
    }


	/**
	 * Ends the flow: binds the service through the shared context, then finishes LoginActivity and
	 * RegisterActivity from the activity stack and finally this activity.
	 */
	public void onLoginSuccess(){
		if(loadingDialog != null&& loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		context.serviceBound = context.bindService(
				context.serviceIntent,
				context.serviceConnection,
				Context.BIND_AUTO_CREATE);
		showToast("登录成功");
		context.activityStack.finishActivity(LoginActivity.class);
		context.activityStack.finishActivity(RegisterActivity.class);
		finish();
	}

	/**
	 * The attribute JSON is written as a 4096-wide string and sent with code 8464; replies under
	 * 8465 go to handleModifyResult.
	 */
	public void sendModifyAttributes(String attributes) {
		BytesWriter bytesWriter = new BytesWriter();
		bytesWriter.writeString(attributes, 4096);
		sendRequest(bytesWriter.toByteArray(), 8464);
	}

	/**
	 * Any result other than 14020 shows its error text. requestUserInfo sits in finally, so it
	 * runs even when reading throws and the catch returns.
	 */
	public void handleModifyResult(byte[] data, int requestCode) {
		try {
			BytesReader bytesReader = new BytesReader(data);
			int result = bytesReader.readUnsignedShort();
			if (result != 14020) {
				showToast(MyApplication.getInstance().getErrorMessage(result));
			}
			if (bytesReader != null) {
				bytesReader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally {

				requestUserInfo();

		}
	}

	@Override
	public void onBackPressed() {
		postCancelLogin();
		showToast("取消登录");
		finish();
	}


	/**
	 * User info is requested with an empty body, and replies under 8193 are parsed by
	 * handleUserInfo.
	 */
	public void requestUserInfo() {
		BytesWriter bytesWriter = new BytesWriter();
		sendRequest(bytesWriter.toByteArray(), 8192);
	}

	/**
	 * Both branches end in onLoginSuccess, so a failed user-info reply still completes the login
	 * after its error toast.
	 */
	public void handleUserInfo(final BytesReader bytesReader) {
		short result = bytesReader.readShort();
		if (result == 14017) {
			MyApplication.getInstance().userInfo.setAccount(bytesReader.readString(48));
			MyApplication.getInstance().userInfo.setNickName(bytesReader.readString(64));
			MyApplication.getInstance().userInfo.setImgUrl(bytesReader.readString(128));

			// Only a byte of exactly 1 marks the user as authed. Reads follow the user-info
			// layout: account (48), nickname (64), image URL (128), auth byte, five longs,
			// author byte, setting.
			if(bytesReader.readByte() == 1){
				MyApplication.getInstance().userInfo.setAuthed(true);
			}else {
				MyApplication.getInstance().userInfo.setAuthed(false);
			}

			MyApplication.getInstance().userInfo.setMoney(bytesReader.readLong());
			MyApplication.getInstance().userInfo.setFlowers(bytesReader.readLong());
			MyApplication.getInstance().userInfo.setThroughcard(bytesReader.readLong());
			MyApplication.getInstance().userInfo.setIncome(bytesReader.readLong());
			MyApplication.getInstance().userInfo.setWorks(bytesReader.readLong());
			MyApplication.getInstance().userInfo.setIsauthor(bytesReader.readByte());
			MyApplication.getInstance().userInfo.setSetting(bytesReader.readLong());
			// Posted only after every field is stored, so subscribers see the complete userInfo.
			EventBus.getDefault().post(new LoginMsgBean(1001));
		} else {
			showToast(MyApplication.getInstance().getErrorMessage(result));
		}
		onLoginSuccess();
	}

}
