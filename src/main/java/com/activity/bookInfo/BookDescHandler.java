/*
 * Handles the book screen's UI messages: 1000 calls the page's RefreshLike script handler with
 * bookId, and 1002 removes animOverlay from rootLayout.
 */
package com.activity.bookInfo;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class BookDescHandler extends Handler {
	
	private final WeakReference<BookDescActivity> mActivity;
	
	public BookDescHandler(BookDescActivity activity){
		// A weak reference lets a queued message arrive without keeping a finished screen alive;
		// once the screen is collected, messages are dropped.
		mActivity = new WeakReference<BookDescActivity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		BookDescActivity theActivity = mActivity.get(); 
		if(theActivity != null){
			switch (msg.what) {
				case 1000:
					theActivity.webView.callHandler("RefreshLike", theActivity.bookId, new JsHandlerReturnLogger(this));
					break;
				case 1002:
					try{
						theActivity.rootLayout.removeView(theActivity.animOverlay);
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}
}
