/*
 * Click listener that calls the adapter's joinQqGroup with Constant.apiKey, the same call
 * JoinQqGroupListener makes.
 */
package com.adapter;

import android.view.View;

import com.common.Constant;

/** The "join the QQ group" button. */
class QqGroupClickListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;

	QqGroupClickListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.joinQqGroup(Constant.apiKey);
	}
}
