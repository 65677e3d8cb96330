/*
 * Delayed step that tells the owning handler's PtrFrameLayout that the refresh is complete, which
 * closes its header.
 */
package com.activity.bookInfo;

class PtrRefreshTask implements Runnable {
    final PtrRefreshHandler owner;

    PtrRefreshTask(PtrRefreshHandler ptrRefreshHandler) {
        this.owner = ptrRefreshHandler;
    }

    public void run() {
        this.owner.layout.refreshComplete();
    }
}
