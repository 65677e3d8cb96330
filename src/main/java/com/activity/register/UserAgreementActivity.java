/*
 * Shows the user agreement page. It has a title bar with a back button and a WebView that loads a
 * bundled HTML asset and keeps link navigation inside itself. The network callbacks from the base
 * activity are left empty.
 */
package com.activity.register;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.zenranex.shucheng.R;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {
	
	public TextView titleView = null;
	public RelativeLayout backLayout = null;
	public RelativeLayout rightLayout = null;
	public TextView rightText = null;
	public WebView mWebView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);

		// This must run after setContentView, because loadAgreement looks up views in that layout
		// and calls initViews itself.
		loadAgreement();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.main_title_name);
		rightText = (TextView) findViewById(R.id.right_img);
		backLayout = (RelativeLayout) findViewById(R.id.back_name_layout);
		backLayout.setOnClickListener(this);
		titleView.setText("用户协议");
	}

	public void loadAgreement() {
		this.initViews();
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.loadUrl("file:///android_asset/useragreement.html");
		// Links clicked in the agreement then load in this same WebView instead of leaving the
		// screen.
		mWebView.setWebViewClient(new UserAgreementWebViewClient(this));
	}

	@Override
	public void onPacketReceived(byte[] data, int cmd) {
	}

	@Override
	public void onNetEvent(int cmd) {
	}

	@Override
	public void onClick(View v) {
		// Only backLayout has this listener set, so it is the only view that reaches here.
		if (v == backLayout) {
			finish();
		} 
	}

}
