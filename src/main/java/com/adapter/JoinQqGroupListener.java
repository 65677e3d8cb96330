/*
 * Click listener that calls the adapter's joinQqGroup with Constant.apiKey, the same call
 * QqGroupClickListener makes.
 */
package com.adapter;

import android.view.View;

import com.common.Constant;

/** "立即加入" in the daily QQ group prompt. */
class JoinQqGroupListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;

	JoinQqGroupListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.joinQqGroup(Constant.apiKey);
	}
}
