/*
 * Confirms a finished phone binding by showing the stored number, with a note that it can be used
 * to verify account security changes. The back area and the confirm button both just finish, and
 * network callbacks are ignored.
 */
package com.activity.bindphone;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.zenranex.shucheng.R;

public class BindPhoneSuccessActivity extends BaseActivity implements View.OnClickListener {
	
	public TextView titleView = null;
	public RelativeLayout titleBackLayout = null;
	public TextView submitView = null;
	public TextView phoneText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bindphone_success);
		initViews();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.titleView);
		titleBackLayout = (RelativeLayout) findViewById(R.id.titleBackLayout);
		submitView = (TextView) findViewById(R.id.submit_tv);
		titleBackLayout.setOnClickListener(this);
		submitView.setOnClickListener(this);
		titleView.setText("手机认证");
		// Reads the same preference key that BindPhoneActivity stores the number under, without
		// +86. If nothing was stored, the empty default leaves the number blank.
		String phone = MyApplication.getInstance().preferences.getString("", "");
		phoneText = (TextView) findViewById(R.id.tips);
		phoneText.setText("绑定手机号码为：" + phone + "\n修改账号信息安全时，可用此手机号码完成验证");
	}
	

	@Override
	public void onPacketReceived(byte[] data, int cmd) {
	}

	@Override
	public void onNetEvent(int cmd) {
	}

	@Override
	public void onClick(View v) {
		if (v == titleBackLayout || v == submitView) {
			finish();
		}
	}

}
