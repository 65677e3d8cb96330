/*
 * A PtrFrameLayout whose pull-to-refresh can be switched off at runtime through pullEnabled, which
 * another object sets before touches arrive.
 */
package com.quarevex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * A pull-to-refresh layout whose pull can be switched off while its content scrolls.
 */
public class NoScrollPtrFrameLayout extends PtrFrameLayout {

	public boolean pullEnabled = true;

	public NoScrollPtrFrameLayout(Context context) {
		super(context);
	}

	public NoScrollPtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (!pullEnabled) {
			// While pulling is off, touches skip the pull handling and take the parent's plain
			// dispatch, so the children still scroll and receive clicks.
			return dispatchTouchEventSupper(e);
		}
		return super.dispatchTouchEvent(e);
	}
}
