/*
 * A pull-to-refresh header view that inflates its layout into itself and spins one image while a
 * refresh runs. Each constructor calls initViews, which builds one repeating RotateAnimation that
 * is reused for every refresh. The PtrFrameLayout drives it by calling onUIRefreshBegin to start
 * the spin and onUIRefreshComplete to stop it. The reset, prepare and position callbacks do
 * nothing.
 */
package com.quarevex;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的加载动画
 */
public class CustomPtrHeader extends RelativeLayout implements in.srain.cube.views.ptr.PtrUIHandler {

	private ImageView loadingImage = null;
	private RotateAnimation rotateAnimation = null;

	public CustomPtrHeader(Context context) {
		super(context);
		initViews();
	}

	public CustomPtrHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CustomPtrHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the inflated layout to the header itself, so the
		// returned view is the header and findViewById searches its new children.
		View header = mInflater.inflate(R.layout.taobao_header_style, this);
		
		loadingImage = (ImageView) header.findViewById(R.id.taobao_anim_iv);
		
		rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);// 绕自身中心旋转一周
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// The linear interpolator keeps the speed constant at one turn per 1000 ms; it turns until
		// the refresh completes.
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
	}

	@Override
	public void onUIReset(PtrFrameLayout layout) {
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout layout) {

	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout layout) {
		// Any earlier animation is cleared first, so the shared animation starts again from 0
		// degrees.
		loadingImage.clearAnimation();
		loadingImage.startAnimation(rotateAnimation);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout layout) {
		loadingImage.clearAnimation();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout layout, boolean isUnder, byte status, PtrIndicator indicator) {

	}
}
