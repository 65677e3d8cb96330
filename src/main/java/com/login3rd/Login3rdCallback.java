/*
 * Receives the two saved avatar paths, or an error code and message.
 */
package com.login3rd;

/** The end of GetSDKHeadAsync: the avatar saved in two sizes (file paths), or why not. */
public interface Login3rdCallback {
	void onImagesSaved(String smallPath, String bigPath);

	void onImageFailed(int what, String msg);
}
