/*
 * Wires pull-to-refresh to RankingZuixinFragment. A pull is allowed only while the library's
 * default check finds the content at its top, and a started refresh calls loadNewList(0).
 * RankingZuixinWebViewClient ends the refresh.
 */
package com.quarevex;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh: reloads the page when the content is at its top.
 */
class RankingZuixinPtrHandler implements PtrHandler {
	final RankingZuixinFragment fragment;

	RankingZuixinPtrHandler(RankingZuixinFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		fragment.loadNewList(0);
	}
}
