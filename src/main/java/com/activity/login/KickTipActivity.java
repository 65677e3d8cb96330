/*
 * Shows a modal dialog as soon as the screen is created, telling the user the account was signed
 * in on another device. Back press and outside touches cannot close it, and its one button is
 * handled by a KickTipClickListener that receives this activity. Both network callbacks are empty.
 */
package com.activity.login;

import android.os.Bundle;

import com.activity.BaseActivity;
import com.widget.iosdialog.AlertDialog;
import com.zenranex.shucheng.R;

public class KickTipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kick);
		showKickDialog();
	}

	@Override
	public void onPacketReceived(byte[] bytes, int messageId) {
	}

	@Override
	public void onNetEvent(int messageId) {
	}
	
	public void showKickDialog(){
		new AlertDialog(KickTipActivity.this).builder()
		.setMsg("您的账号在其他设备上登录,请重新登录")
		.setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("我知道了", new KickTipClickListener(this)).show();  
	}

}
