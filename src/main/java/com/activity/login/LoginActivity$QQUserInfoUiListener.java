package com.activity.login;

import com.login3rd.qq.QQUserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity$QQUserInfoUiListener implements IUiListener {

	final LoginActivity activity;

	public LoginActivity$QQUserInfoUiListener(LoginActivity activity) {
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
		activity.showToast("获取QQ登录用户信息失败:" + uiError.b);
	}
}
