/*
 * Runs the phone verification form: the user enters a phone number, a texted code and the account
 * password, can request a code with a resend cooldown, and submits the binding. Clicks build
 * binary requests with BytesWriter and send them through sendRequest. Replies reach
 * onPacketReceived, which dispatches by command to the binding result or to handleSendCodeResult.
 * A loading dialog is shown before each request and hidden on any reply or network event. A
 * successful binding stores the number, marks the user authed and moves to
 * BindPhoneSuccessActivity.
 */
package com.activity.bindphone;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.LogUtil;
import com.utils.Util;
import com.xw.repo.xedittext.XEditText;

import de.greenrobot.event.EventBus;

import net.RSAHelper;
import com.zenranex.shucheng.R;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	
	public TextView titleView = null;
	public RelativeLayout titleBackLayout = null;
	private XEditText phoneEdit = null;
	private XEditText codeEdit = null;
	private XEditText passwordEdit = null;
	public TextView submitView = null;
	public ScrollView scrollView = null;
	/**
	 * Set from the form on submit and read again when the 4116 reply arrives, where +86 is
	 * stripped from it before it is stored.
	 */
	public String phone = "";
	public String code = "";
	public TextView resendView = null;
	/**
	 * Seconds left before another code can be requested. CountdownRunnable decrements it and
	 * resets it to 60 at the end.
	 */
	int countdown = 60;
	private Runnable countdownTask = new CountdownRunnable(this);
	public boolean canResend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone);
		initViews();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.titleView);
		titleBackLayout = (RelativeLayout) findViewById(R.id.titleBackLayout);
		titleBackLayout.setOnClickListener(this);
		titleView.setText("手机认证");
		phoneEdit = (XEditText) findViewById(R.id.edit_account);
		phoneEdit.setSeparator("-");
		// The phone field is shown in dash-separated groups of 3, 4 and 4 digits. Submit and
		// resend read it back through getNonSeparatorText.
		phoneEdit.setPattern(new int[] { 3, 4, 4 });
		codeEdit = (XEditText) findViewById(R.id.edit_validation_code);
		submitView = (TextView) findViewById(R.id.submit_tv);
		submitView.setOnClickListener(this);
		passwordEdit = (XEditText) findViewById(R.id.edit_reg_password);
		scrollView = (ScrollView) findViewById(R.id.main_scrollview);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.btn_layout);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardLayoutListener(this,mainLayout,buttonLayout));
		resendView = (TextView) findViewById(R.id.resend_tv);
		resendView.setOnClickListener(this);
	}
	
	public void scrollToView(final View scrollView,final View contentView){
		handler.postDelayed(new ScrollToViewRunnable(this, scrollView, contentView),300L);
	}
	
	@Override
	public void onPacketReceived(byte[] data, int cmd) {
		try{
			BytesReader reader = new BytesReader(data);
			// 4116 replies start with a short result code. Only for 14015 is a 48-byte string
			// read, and it is only logged.
			if(cmd == 4116){
				short result = reader.readShort();
				if (result == 14015) {
					LogUtil.log("account_server:"+reader.readString(48));
					if(phone.contains("+86")){
						phone = phone.replace("+86", "");
					}
					MyApplication.getInstance().editor.putString("", phone);
					MyApplication.getInstance().editor.commit();
					// Flags the in-memory user as authed and posts a LoginMsgBean with code 1001
					// on EventBus before leaving for the success screen.
					MyApplication.getInstance().userInfo.authed = true;
					EventBus.getDefault().post(new LoginMsgBean(1001));
					finish();
					openActivity(BindPhoneSuccessActivity.class);
				}else if(result == 14016){
					showToast("认证失败");
				}else if(result == 14023){
					showToast("认证手机已存在");
				}else {
					showToast(MyApplication.getInstance().getErrorMessage(result));
				}
			}else if(cmd == 4103){
				int result = reader.readShort();
				handleSendCodeResult(reader, result,cmd);
			}
			reader.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs for every reply, including unhandled commands and parse exceptions, so the loading
			// dialog never stays up.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onNetEvent(int cmd) {
		// A network event for any command only hides the loading dialog and shows no message.
		loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == submitView) {
			// Checks run in order: the number is present; it matches +86 followed by 11 digits
			// starting 13, 14, 15, 17 or 18; the trimmed password is non-empty; the code is
			// numeric. The first failure shows a toast and nothing is sent.
			phone = phoneEdit.getNonSeparatorText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入手机号");
			} else if (!Util.matches(phone,"^\\+86(1[3-578])\\d{9}$")) {
				showToast("输入的手机号格式不正确");
			} else {
				String password = passwordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					showToast("请输入正确的密码");
				} else {
					code = codeEdit.getText().toString();
					int verifyCode = 0;
					try {
						// 截6位
						// Only the first 6 characters are parsed, so "1234567" sends 123456.
						// Non-numeric input aborts before anything is sent.
						verifyCode = Integer.parseInt(code.length() > 6 ? code.substring(0, 6) : code);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("验证码有误");
						return;
					}
					loadingDialog.show("加载中...");
					// The payload holds a 48-byte phone field, then the RSA-encrypted encoded
					// password zero-padded to 256 bytes, then the code as an int. It is sent as
					// command 4115, and a ciphertext of 256 bytes or more gets no padding.
					BytesWriter writer = new BytesWriter();
					writer.writeString("+86" +phone, 48);
					byte[] buffer = RSAHelper.getInstance().encodeToBytes(Util.encodePassword(password));
					writer.writeBytes(RSAHelper.getInstance().encodeToBytes(Util.encodePassword(password)));
					// pad the encrypted password to 256 bytes
					for(int i=0;i<(256-buffer.length);i++){
						writer.writeByte((byte) 0x00);
					}
					writer.writeInt(verifyCode);
					sendRequest(writer.toByteArray(), 4115);
				}
			}
		}else if(v == titleBackLayout){
			finish();
		}else if(v == resendView){
			if(canResend){
				String account = phoneEdit.getNonSeparatorText().toString();
				if (TextUtils.isEmpty(account)) {
					showToast("请输入手机号");
				} else if (!Util.matches(account,"^\\+86(1[3-578])\\d{9}$")) {
					showToast("输入的手机号格式不正确");
				} else {
					loadingDialog.show("加载中...");
					requestSendCode(account);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Builds the code request: the account found for the +86 number in a 48-byte field, the short
	 * 3, then the +86 number in a 16-byte field, all sent as command 4102.
	 */
	public void requestSendCode(String account) {
		BytesWriter writer = new BytesWriter();
        writer.writeString(MyApplication.getInstance().getAccountByPhone("+86"+account), 48);
        writer.writeShort(3);
        writer.writeString("+86"+account, 16);
        sendRequest(writer.toByteArray(), 4102);
	}

	/**
	 * Only results 10108 and 10110 read a following int and start a cooldown of that many seconds.
	 * Other known results just toast and unknown ones are silent, so canResend stays true. Read
	 * errors are printed and swallowed.
	 */
	public void handleSendCodeResult(BytesReader reader, int result,int cmd) {
		try{
			LogUtil.log("result:"+result);
			if(result == 10108){
	            showToast("验证码已发送您的手机~");
	            countdown = reader.readInt();
	            startCountdown(countdown);
	        }else if(result == 10109){
	        	showToast("请求发送验证码失败，请稍后重试");
	        }else if(result == 10112){
	        	showToast("请求发送注册码失败，手机号已经注册过了");
	        }else if(result == 10113){
	        	showToast("请求发送验证码错误，帐号没有注册");
	        }else if(result == 10110){
	        	showToast("验证码已经发送，请稍后再重试");
	        	countdown = reader.readInt();
	            startCountdown(countdown);
	        }else if(result == 13055){
	        	showToast("此类验证码限制无法再发送");
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public void startCountdown(int countdown) {
		canResend = false;
		this.countdown = countdown;
		resendView.setText(Html.fromHtml("重发验证码（" + this.countdown + "s）"));
		// Clearing every pending handler callback stops an earlier countdown before this one is
		// posted, so two never tick at once. It also drops any pending scroll.
		handler.removeCallbacksAndMessages(null);
		handler.post(countdownTask);
	}

}
