/*
 * Click listener for the prompt's cancel button. Its onClick body is empty, so a tap runs no code
 * here.
 */
package com.adapter;

import android.view.View;

/** "取消" in the daily QQ group prompt: the dialog just closes. */
class CancelJoinQqGroupListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;

	CancelJoinQqGroupListener(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
	}
}
