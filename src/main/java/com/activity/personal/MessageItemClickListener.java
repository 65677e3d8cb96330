/*
 * Routes a tap on the message list by the message's action and type. Action 13 with type 3 opens a
 * book described by JSON in contextInfo. Other action 13 messages, and action 5, open the
 * advertisement screen with the message's URL and title. Actions up to 3 with a book id open that
 * book, and everything else shows the title and content in the screen's pop-up. Both book routes
 * go through openBook, which builds the detail page URL from saved server settings. Any exception,
 * such as a missing bookid in the JSON, is printed and the tap does nothing.
 */
package com.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.activity.advertisement.AdvertisementActivity;
import com.activity.bookInfo.BookDescActivity;
import com.app.MyApplication;
import com.common.Constant;
import com.db.MessageSave;

import org.json.JSONObject;

/**
 * Opens a message's target: a book message its book, an ad or link its page, any other message its
 * text in the pop-up.
 */
class MessageItemClickListener implements AdapterView.OnItemClickListener {
	final MyMessageActivity activity;

	MessageItemClickListener(MyMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageSave message = activity.messages.get(position);
		int action = message.getAction();
		try {
			if (action == 13 && message.getType() == 3) {
				JSONObject object = new JSONObject(message.getContextInfo());
				openBook(object.getString("bookid"), object.optString("bookname"), object.optString("bookcover"));
			} else if (action == 13 || action == 5) {
				Bundle bundle = new Bundle();
				bundle.putString("adUrl", message.getUrl());
				bundle.putInt("adType", 2);
				bundle.putString("adTitle", message.getTitle());
				activity.openActivity(AdvertisementActivity.class, bundle);
			} else if (action <= 3 && message.getBookID() > 0) {
				openBook(String.valueOf(message.getBookID()), message.getName(), message.getCover());
			} else {
				activity.showPopup(message.getTitle(), message.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openBook(String bookId, String bookName, String bookCover) {
		String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
		int webPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		Bundle bundle = new Bundle();
		bundle.putString("book_details", "http://" + webSrv + ":" + webPort + "/bookdetails?id=" + bookId + "&ostype=1&pid=" + Constant.testTag);
		bundle.putString("book_id", bookId);
		bundle.putString("bookname", bookName);
		bundle.putString("bookcover", bookCover);
		bundle.putLong("BOOK_READTYPE", 0);
		bundle.putInt("BOOK_OPEN_TYPE", 4);
		activity.openActivity(BookDescActivity.class, bundle);
	}
}
