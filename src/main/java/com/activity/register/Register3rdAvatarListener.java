/*
 * Handles the result of fetching a third-party avatar for Register3rdActivity: it either saves the
 * image paths and starts AvatarUploadThread, or falls back to a user info request.
 */
package com.activity.register;

import com.app.MyApplication;
import com.login3rd.Login3rdCallback;

class Register3rdAvatarListener implements Login3rdCallback{
	final Register3rdActivity activity;
	Register3rdAvatarListener(Register3rdActivity activity){
		this.activity = activity;
	}

	@Override
	public void onImagesSaved(String smallPath, String bigPath) {
		MyApplication.getInstance().editor.putString("ImgFilePathSmall", smallPath);
		MyApplication.getInstance().editor.putString("ImgFilePathBig", bigPath);
		// Commits both paths before the upload thread is started.
		MyApplication.getInstance().editor.commit();
		new AvatarUploadThread(activity).start();
	}
	
	@Override
	public void onImageFailed(int what, String msg) {
		activity.showToast("获取头像失败");
		activity.requestUserInfo();
	}
}
