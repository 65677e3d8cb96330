/*
 * Registers a new account from a phone number, a password and an SMS code. The send-code button
 * validates the number and sends a 4102 request, and a 4103 reply either starts the resend
 * countdown or explains the refusal. Submitting validates all inputs, clears the stored session in
 * resetSession, then sends the 4098 registration packet, either directly or from the onNetEvent
 * callback of a Connection.CONNECT request. A 4099 success stores the account and token, binds the
 * service, closes the login screen and requests user info (8192), retrying on failure while
 * retryCount is at most 3.
 */
package com.activity.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.login.LoginActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.Constant;
import com.db.BookReadCountManager;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.net.Connection;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.utils.DbUtil;
import com.utils.LogUtil;
import com.utils.Util;
import com.xw.repo.xedittext.XEditText;

import de.greenrobot.event.EventBus;

import net.RSAHelper;
import com.zenranex.shucheng.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private XEditText phoneInput = null;

	private XEditText passwordInput = null;
	
	private XEditText codeInput = null;

	public TextView submitButton = null;
	
	public ScrollView scrollView = null;

	public TextView titleView = null;
	
	public RelativeLayout backLayout = null;
	
	public TextView sendCodeView = null;
	
	private TextView agreementView = null;
	
	RelativeLayout agreementLayout = null;
	
	TextView loginLinkView = null;
	
	public String phone = "";
	
    public String password = "";

	public String verifyCode = "";
	
	/**
	 * The verification code as a number, set in onClick and written into the packet by both
	 * registration senders.
	 */
	int codeNumber = 0;
	
	/**
	 * Counts requestUserInfo calls, and retries happen only while it is at most 3. Starting from
	 * 0, an unbroken run of failures therefore sends four requests in all.
	 */
	public int retryCount = 0;
	
	/**
	 * Seconds left before a new code may be requested; replaced by the value a 4103 reply carries.
	 */
	int countdownSeconds = 60;

	private Runnable countdownRunnable = new RegisterCountdownRunnable(this);
	
	/**
	 * Cleared by startCountdown; while it is false, taps on sendCodeView do nothing.
	 */
	public boolean canSendCode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}
	
	public void initViews(){

        titleView = (TextView) findViewById(R.id.title);

		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);

        titleView.setText("注册");
		
		phoneInput = (XEditText)findViewById(R.id.phone_input);
		// The number is shown grouped 3-4-4 with dashes, and getNonSeparatorText strips them again
		// before validation.
		phoneInput.setSeparator("-");
		phoneInput.setPattern(new int[]{3,4,4});

		passwordInput = (XEditText) findViewById(R.id.password_input);
		
		codeInput = (XEditText) findViewById(R.id.code_input);

		agreementView = (TextView) findViewById(R.id.agreement_link);
		
		agreementLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		
 		submitButton = (TextView) findViewById(R.id.register_button);
		submitButton.setOnClickListener(this);
		
		agreementView.setOnClickListener(this);

		loginLinkView = (TextView) findViewById(R.id.login_link);
		loginLinkView.setText(Html.fromHtml("我有《示例阅读》账号，<font color=\"#24c8e0\">直接登录</font>"));
		loginLinkView.setOnClickListener(RegisterActivity.this);
		
		agreementView.setText(Html.fromHtml("注册即视为同意<font color=\"#24c8e0\">《用户服务协议》</font>"));
		
		scrollView = (ScrollView) findViewById(R.id.edit_layout);

		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
		
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.layout_form);
	
		// Listens to every layout pass of the content area, with the form layout handed to the
		// listener as well.
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new RegisterKeyboardListener(this, contentLayout, bottomLayout));
		
		sendCodeView = (TextView) findViewById(R.id.send_code_button);
		
		sendCodeView.setOnClickListener(this);
	}

	/**
	 * Posts the scroll 300 ms later on the shared handler; if it is still pending,
	 * startCountdown's removeCallbacksAndMessages(null) cancels it.
	 */
	public void scrollToView(final View scrollTarget, final View contentView) {
		handler.postDelayed(new RegisterScrollRunnable(this, scrollTarget, contentView), 300L);
	}

	@Override
	public void onPacketReceived(byte[] data, int requestCode) {
		try {
			BytesReader bytesReader = new BytesReader(data);
			// The result short is read before dispatching, so handleVerifyCodeResult and
			// handleUserInfo receive a reader already past it.
			short result = bytesReader.readShort();

			if (requestCode == 4099) {
				if(result == 10100){

					String accountId = bytesReader.readString(48);
					String token = bytesReader.readString(32);

					MyApplication.getInstance().editor.putBoolean("isAutoLogin",
							true);
					
					MyApplication.getInstance().editor.putString("Account",
							accountId);
					
					MyApplication.getInstance().editor.putString("Token", token);
					MyApplication.getInstance().editor.putString("", phone);
					MyApplication.getInstance().editor.commit();

					context.serviceBound = context.bindService(
							context.serviceIntent,
							context.serviceConnection,
							Context.BIND_AUTO_CREATE);

					showToast("注册成功");
					EventBus.getDefault().post(new LoginMsgBean(1));
					// finish only schedules the close, so the rest of this block still runs.
					finish();
					MyApplication.getInstance().activityStack.finishActivity(LoginActivity.class);

					// The registration source is reported at most once, because it is reported
					// only when non-empty and cleared right after.
					String registerSource = MyApplication.getInstance().preferences.getString("REGIST_SUCCESS_FROM", "");
					if(!TextUtils.isEmpty(registerSource)){
						LogReport.getInstance().reportEvent("regist", registerSource, null, -1L);
					}

					MyApplication.getInstance().editor.putString("REGIST_SUCCESS_FROM", "");
					MyApplication.getInstance().editor.commit();
					// Starts the user-info fetch; its failures retry through onNetEvent and
					// handleUserInfo.
					requestUserInfo();
					DbUtil.saveUser(MyApplication.getInstance().getAccount());
					BookReadCountManager.getInstance().load(MyApplication.getInstance().getAccount());
					TalkingDataAppCpa.onRegister(accountId);
				}else{
					showToast(MyApplication.getInstance().getErrorMessage(result));
				}
			} else if (requestCode == 4103) {
				handleVerifyCodeResult(bytesReader, result, requestCode);
			} else if (requestCode == 8193) {
				handleUserInfo(bytesReader,result);
			}
			bytesReader.close();
		}catch (Exception e){
			e.printStackTrace();
			return;
		}finally {
			// Every reply, including error codes and exceptions, dismisses the loading dialog.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onNetEvent(int requestCode) {
		// sendRegisterRequest sends an empty 4112 when Util.needConnect() holds, and its
		// failure callback here builds the full 4098 registration packet. This packet must stay
		// identical to the one in sendRegisterRequest.
		if(requestCode == Connection.CONNECT){
			// 重新组包发送注册请求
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
			loadingDialog.show("加载中...");
			BytesWriter bytesWriter = new BytesWriter();
			bytesWriter.writeShort(versionCode);
			bytesWriter.writeShort(1);
			bytesWriter.writeString(MyApplication.deviceId,
					8);
			bytesWriter.writeString(
					MyApplication.deviceModel,
					64);
			bytesWriter.writeString(
					MyApplication.deviceId,
					64);
			bytesWriter.writeString("+86" + phone, 16);
			bytesWriter.writeString(RSAHelper.getInstance().encode(Util.encodePassword(password)), 256);
			bytesWriter.writeString("", 64);
			bytesWriter.writeByte((byte) 0);
			bytesWriter.writeInt(codeNumber);//手机验证码
			bytesWriter.writeShort(2016);
			bytesWriter.writeByte((byte) 1);
			bytesWriter.writeByte((byte) 1);
			bytesWriter.writeString(Constant.testTag, 32);
			sendRequest(bytesWriter.toByteArray(),
					4098);
		}else if(requestCode == 8192){
			loadingDialog.dismiss();
			if(retryCount <= 3) {
				requestUserInfo();
			}
		}else{
			loadingDialog.dismiss();
		}

	}
	
	@Override
	public void onClick(View v) {

		if (v == submitButton) {
			// Validation checks the phone, then a password of 6 to 20 characters, then the code,
			// and stops at the first error. The pattern needs "+86" followed by 11 digits starting
			// 13, 14, 15, 17 or 18, for example +8613812345678.
			phone = phoneInput.getNonSeparatorText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号");
			} else if (!Util.matches(phone, "^\\+86(1[3-578])\\d{9}$")) {
				showToast("输入的手机号格式不正确");
			} else {
				password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
				} else if (password.length() < 6) {
					showToast("密码长度不得低于6位");
				} else if (password.length() > 20) {
					showToast("密码长度不得高于20位");
				} else {
					verifyCode = codeInput.getText().toString();
					codeNumber = 0;
					try{
						// Only the first six characters are parsed, so "1234567" gives 123456 and
						// "012345" gives 12345. Empty or non-numeric input fails parseInt and
						// aborts with a toast.
						codeNumber = Integer.parseInt(verifyCode.length() > 6 ? verifyCode.substring(0,6) : verifyCode);
					}catch (Exception e){
						e.printStackTrace();
						showToast("验证码有误");
						return ;
					}
					resetSession();

				}
			}
		} else if (v == backLayout) {
			finish();

		} else if (v == sendCodeView) {

			if(canSendCode){

				String phoneInputText = phoneInput.getNonSeparatorText().toString();
				if (TextUtils.isEmpty(phoneInputText)) {
					showToast("请输入手机号");
				} else if (!Util.matches(phoneInputText, "^\\+86(1[3-578])\\d{9}$")) {
					showToast("输入的手机号格式不正确");
				} else {
					loadingDialog.show("加载中...");
					sendVerifyCode(phoneInputText);
				}

			}
		} else if(v == agreementView){
			openActivity(UserAgreementActivity.class);
		}else if(v == loginLinkView){
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * Sends a 48-wide account looked up by the prefixed number, a zero short and the prefixed
	 * number in 16 characters, with code 4102.
	 */
	public void sendVerifyCode(String phoneNumber) {
		BytesWriter bytesWriter = new BytesWriter();
		bytesWriter.writeString(MyApplication.getInstance().getAccountByPhone("+86" + phoneNumber), 48);
		bytesWriter.writeShort(0);
		bytesWriter.writeString("+86" + phoneNumber, 16);
		sendRequest(bytesWriter.toByteArray(),
				4102);
	}

	/**
	 * Only 10108 and 10110 carry an int of seconds, which restarts the countdown. Other known
	 * codes just show a toast, and unknown codes are ignored.
	 */
	public void handleVerifyCodeResult(BytesReader bytesReader, int result, int requestCode) {
		try {
			LogUtil.log("result:" + result);
			if (result == 10108) {
				showToast("验证码已发送您的手机~");
				countdownSeconds = bytesReader.readInt();
				startCountdown(countdownSeconds);
			} else if (result == 10109) {
				showToast("请求发送验证码失败，请稍后重试");
			} else if(result == 10112){
				showToast("请求发送注册码失败，手机号已经注册过了");
			}else if(result == 10113){
				showToast("请求发送验证码错误，帐号没有注册");
			}else if(result == 10110){
				showToast("验证码已经发送，请稍后再重试");
				countdownSeconds = bytesReader.readInt();
				startCountdown(countdownSeconds);
			}else if(result == 13055){
				showToast("此类验证码限制无法再发送");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Increments before sending, so the callers' limit of 3 counts this request too.
	 */
	public void requestUserInfo(){
		retryCount += 1;
		sendRequest(new BytesWriter().toByteArray(), 8192);
	}

	/**
	 * Reads the same fields, in the same order and widths, as the third-party screen's user-info
	 * handler. The result short has already been consumed by onPacketReceived.
	 */
	public void handleUserInfo(final BytesReader bytesReader, int result) {
		if (result == 14017) {
			MyApplication.getInstance().userInfo.setAccount(bytesReader.readString(48));
			MyApplication.getInstance().userInfo.setNickName(bytesReader.readString(64));
			MyApplication.getInstance().userInfo.setImgUrl(bytesReader.readString(128));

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
			EventBus.getDefault().post(new LoginMsgBean(1001));
		} else {
			showToast(MyApplication.getInstance().getErrorMessage(result));
			// A failed user-info fetch retries under the same limit as onNetEvent.
			if(retryCount <= 3) {
				requestUserInfo();
			}
		}
	}
	
	/**
	 * Clears every pending callback and message on the shared handler before posting the runnable,
	 * so a repeated call does not leave two countdowns running.
	 */
	public void startCountdown(int seconds) {
		canSendCode = false;
		countdownSeconds = seconds;
		sendCodeView.setText(Html.fromHtml("重发验证码（" + countdownSeconds + "s）" ));
		handler.removeCallbacksAndMessages(null);
		handler.post(countdownRunnable);
	}

	public void resetSession(){
		MyApplication.getInstance().clearUserData();
		// The connection is closed before sendRegisterRequest, which picks the 4112 or 4098 path
		// through Util.needConnect(); the stored token and account are blanked afterwards.
		if(MyApplication.getInstance().connection != null){
			MyApplication.getInstance().connection.close();
		}
		sendRegisterRequest();
		MyApplication.getInstance().editor.putBoolean("isAutoLogin",
				false);
		MyApplication.getInstance().editor.putString("Token", "");
		MyApplication.getInstance().editor.putString("Account",
				"");
		MyApplication.getInstance().editor.commit();
		// Posted after the commit, so subscribers see the cleared account and token.
		EventBus.getDefault().post(new LoginMsgBean(2));
	}

	public void sendRegisterRequest(){

		if(Util.needConnect()){
			sendRequest(null,
					Connection.CONNECT);
		}else{
			String version = "";
			try {
				version = this.getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// As in onNetEvent, "2.3.1" becomes 231; other characters, or values above 32767, make
			// parseShort throw.
			short versionCode = 0;
			if (version.length() > 0) {
				versionCode = Short.parseShort(version.replaceAll("\\.", ""));
			}
			loadingDialog.show("加载中...");
			// The packet is, in order: version code, 1, device id in 8, model in 64, device id in
			// 64, the "+86" number in 16, the RSA-encoded password in 256, an empty 64-wide
			// string, byte 0, the code, 2016 as a short, bytes 1 and 1, and testTag in 32.
			BytesWriter bytesWriter = new BytesWriter();
			bytesWriter.writeShort(versionCode);
			bytesWriter.writeShort(1);
			bytesWriter.writeString(MyApplication.deviceId,
					8);
			bytesWriter.writeString(
					MyApplication.deviceModel,
					64);
			bytesWriter.writeString(
					MyApplication.deviceId,
					64);
			bytesWriter.writeString("+86" + phone, 16);
			bytesWriter.writeString(RSAHelper.getInstance().encode(Util.encodePassword(password)), 256);
			bytesWriter.writeString("", 64);
			bytesWriter.writeByte((byte) 0);
			bytesWriter.writeInt(codeNumber);
			bytesWriter.writeShort(2016);
			bytesWriter.writeByte((byte) 1);
			bytesWriter.writeByte((byte) 1);
			bytesWriter.writeString(Constant.testTag, 32);
			sendRequest(bytesWriter.toByteArray(),
					4098);
		}
	}


}
