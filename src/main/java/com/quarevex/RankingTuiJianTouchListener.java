/*
 * On every touch event, turns the refresh layout's pull on only while the web view is scrolled to
 * the very top. Returning false lets the view handle the touch as usual.
 */
package com.quarevex;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the page be pulled to refresh only while it is scrolled to its top.
 */
class RankingTuiJianTouchListener implements View.OnTouchListener {
	final RankingTuiJianFragment fragment;

	RankingTuiJianTouchListener(RankingTuiJianFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.refreshLayout.pullEnabled = fragment.webView.getScrollY() == 0;
		return false;
	}
}
