/*
 * Fills the personal layout from the current userInfo: the title, an avatar from the image server,
 * and a text block with the nickname, account and whether a phone is bound. Everything is read
 * once in onCreate. The back button is the only control and finishes the screen.
 */
package com.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenranex.shucheng.R;

/**
 * The logged-in user's own data: avatar, nickname, account and whether a phone is bound.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	public TextView titleView = null;
	public RelativeLayout backButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		titleView = (TextView) findViewById(R.id.title_text);
		backButton = (RelativeLayout) findViewById(R.id.back_layout);
		backButton.setOnClickListener(this);
		titleView.setText("个人信息");

		// userInfo must be non-null; its authed flag chooses between bound and unbound in the
		// text.
		UserInfo userInfo = MyApplication.getInstance().userInfo;
		ImageView avatar = (ImageView) findViewById(R.id.personal_avatar);
		// The avatar view is made visible even when imgUrl is empty; in that case no image is
		// requested.
		avatar.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(userInfo.imgUrl)) {
			String imgsrv = MyApplication.getInstance().preferences.getString("ImageSrv", "");
			int port = MyApplication.getInstance().preferences.getInt("ImageSrv_Port", 0);
			ImageLoader.getInstance().displayImage("http://" + imgsrv + ":" + port + "/" + userInfo.imgUrl, avatar);
		}
		((TextView) findViewById(R.id.personal_text)).setText("昵称：" + userInfo.getNickName() + "\n账号："
				+ userInfo.getAccount() + "\n手机：" + (userInfo.authed ? "已绑定" : "未绑定"));
	}

	@Override
	public void onClick(View v) {
		if (v == backButton)
			finish();
	}
}
