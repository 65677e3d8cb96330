package com.activity.login;

import com.login3rd.qq.QQLogin;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.utils.LogUtil;

public class LoginActivity$QQLoginUiListener implements IUiListener {

	final LoginActivity activity;

	public LoginActivity$QQLoginUiListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.hideLoading();
		activity.showToast("用户取消");
	}

	@Override
	public void onComplete(Object value) {
		// value.toString() is called directly, so a null value throws. openId and openToken come
		// from qqApi, not from the parsed qqLogin.
		activity.qqLogin = QQLogin.fromJson(
				value.toString());
		activity.loginType = 2;
		activity.openId = activity.qqApi.d();
		activity.openToken = activity.qqApi
				.c();
		activity.hideLoading();
		LogUtil.log("login_3rd :QQ获取oppenid token成功 发送sendReqLogin3rdGetSrv login_type:"
				+ activity.loginType + "openid:" + activity.openId);
		activity.startThirdPartyLogin();
	}

	@Override
	public void onError(UiError uiError) {
		activity.hideLoading();
		activity.showToast("用户登录错误:" + uiError.b);
	}
}
