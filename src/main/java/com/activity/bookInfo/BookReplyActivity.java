/*
 * Screen for writing a reply to a book. onCreate inflates the layout and wires the back and send
 * bars. A send tap checks the text and the login state, then sendReply posts the text with the
 * stored token to the configured web server, and BookReplyCallback handles the answer. If no
 * server is known yet, it shows a toast and asks SrvUtil for the server list.
 */
package com.activity.bookInfo;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.register.RegisterActivity;
import com.app.MyApplication;
import com.net.SrvUtil;
import com.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;

public class BookReplyActivity extends BaseActivity implements
		View.OnClickListener {

	public TextView titleView = null;
	public RelativeLayout backLayout = null;
	public RelativeLayout sendLayout = null;
	public EditText replyEdit = null;

	/**
	 * The book the reply is for. initViews replaces this default with the "book_id" intent extra,
	 * and getStringExtra gives null when that extra is absent.
	 */
	private String bookId = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		initViews();
	}

	public void initViews() {
		bookId = this.getIntent().getStringExtra("book_id");

		titleView = (TextView) findViewById(R.id.base_title);
		replyEdit = (EditText) findViewById(R.id.write_reply_edit);
		backLayout = (RelativeLayout) findViewById(R.id.title_back_layout);
		sendLayout = (RelativeLayout) findViewById(R.id.title_reply_layout);

		titleView.setText("");

		// listeners
		backLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initViews, so clicks resolve
		// only after initViews has run.
		if (v == backLayout) {
			finish();
		} else if (v == sendLayout) {
			// The text is trimmed, so whitespace-only input counts as empty and gets a toast
			// instead of being sent.
			String content = replyEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("");
			} else {
				if (Util.isLoggedIn()) {
					this.sendReply(content);
				} else {
					// A user who is not logged in is sent to registration, and the text stays in
					// the editor.
					this.openActivity(RegisterActivity.class);
				}
			}
		}
	}

	public void sendReply(String content) {

		String host = MyApplication.getInstance().preferences.getString("WebSrv", "");
		int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		String account = MyApplication.getInstance().preferences.getString("Account", "");
		String token = MyApplication.getInstance().preferences.getString("Token", "");

		// Host and port come from preferences. A blank host or a port of 0 means no server is
		// known yet.
		if (!TextUtils.isEmpty(host) && port != 0) {
			// Connect, read and write each time out after 5000 ms, and the outcome is handled by
			// BookReplyCallback.
			OkHttpUtils
					.post()
					.url("http://" + host + ":" + port + "/book/reply/new")
					.addParams("account", MyApplication.getInstance().getAccount())
					.addParams("token", token)
					.addParams("book_id", bookId)
					.addParams("reply_id", "-1")
					.addParams("reply_account", "")
					.addParams("context", content)
					.addParams("", "")
					.build()
					.connTimeOut(5000L)
					.readTimeOut(5000L)
					.writeTimeOut(5000L)
					.execute(new BookReplyCallback(this));
		} else {
			this.showToast(this.getResources().getString(
					R.string.toast_sever_unconnect));
			// Asks for the server list, which holds the host and port that this check needs.
			SrvUtil.getInstance().requestSrvList();
		}
	}

	/**
	 * Network events and received packets are ignored on this screen.
	 */
	@Override
	public void onNetEvent(int state) {

	}

	@Override
	public void onPacketReceived(byte[] data, int count) {

	}
}
