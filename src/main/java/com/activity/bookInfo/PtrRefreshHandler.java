/*
 * Pull-to-refresh handler for the book description page. The library's default content check
 * decides whether a pull may start. A refresh reloads the web view from the activity's detailsUrl
 * and schedules PtrRefreshTask on the frame layout.
 */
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

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    public void onRefreshBegin(PtrFrameLayout frame) {
        this.activity.webView.loadUrl(this.activity.detailsUrl);
        // The header closes after a fixed 1000 ms delay, not when the page finishes loading.
        this.layout.postDelayed(new PtrRefreshTask(this), 1000);
    }
}
