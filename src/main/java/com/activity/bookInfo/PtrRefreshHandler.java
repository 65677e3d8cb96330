package com.activity.bookInfo;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class PtrRefreshHandler implements PtrHandler {
    final BookDescActivity activity;
    final PtrFrameLayout layout;

    PtrRefreshHandler(BookDescActivity bookDescActivity, PtrFrameLayout ptrFrameLayout) {
        this.activity = bookDescActivity;
        this.layout = ptrFrameLayout;
    }

    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
    }

    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        this.activity.webView.loadUrl(this.activity.detailsUrl);
        this.layout.postDelayed(new PtrRefreshTask(this), 1000);
    }
}
