/*
 * Click handler holding a LoadMoreListView. Any tap calls its startLoadMore, whichever view was
 * tapped.
 */
package com.activity.shop;

import android.view.View;

/** A tap on the list's footer loads more. */
class FooterClickListener implements View.OnClickListener {
	final LoadMoreListView listView;

	FooterClickListener(LoadMoreListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		listView.startLoadMore();
	}
}
