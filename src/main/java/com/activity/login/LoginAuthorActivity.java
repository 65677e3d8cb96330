/*
 * Entry screen that offers login and register buttons and asks SrvUtil for the server list on
 * creation. The result comes back as a SrvBean event: -2 and -1 show error toasts, while 0 shows
 * success and unregisters the activity from the event bus.
 */
package com.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.register.RegisterActivity;
import com.bean.SrvBean;
import com.net.SrvUtil;

import de.greenrobot.event.EventBus;
import com.zenranex.shucheng.R;

public class LoginAuthorActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView loginButton = null;

	private TextView registerButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_author);
		initViews();
		SrvUtil.getInstance().requestSrvList();
	}

	// 界面初始化
	public void initViews() {

		loginButton = (TextView) findViewById(R.id.login_btn);
		registerButton = (TextView) findViewById(R.id.register_btn_author);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onPacketReceived(byte[] bytes, int messageId) {
	}

	@Override
	public void onNetEvent(int messageId) {
	}

	@Override
	public void onClick(View view) {
		if (view == loginButton) {
			// 跳转到登录
			openActivity(LoginActivity.class);
		} else if (view == registerButton) {
			// 去注册
			openActivity(RegisterActivity.class);
		}
	}

	// 获取到服务列表
	public void onEventMainThread(SrvBean srvBean) {
		int state = srvBean.getCode();
		switch (state) {
		case -2:
			showToast("获取服务器列表错误");
			break;
		case -1:// 获取失败
			showToast("获取服务器列表失败");
			break;
		case 0:// 获取成功
			//取消注册
			EventBus.getDefault().unregister(this);
			showToast("获取服务器列表成功");
			break;

		default:
			break;
		}
	}

}
