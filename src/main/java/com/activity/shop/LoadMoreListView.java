/*
 * A ListView that adds a footer and turns an upward drag at the bottom of the list into a
 * load-more request. onTouchEvent grows the footer's bottom margin while the last row is visible,
 * and updateFooterHeight switches the footer state as the margin crosses 100. On release,
 * startLoadMore calls the XListViewListener if the threshold was passed. resetFooterHeight then
 * animates the margin back to 0 through the Scroller, which computeScroll applies frame by frame,
 * and callers end a load with stopLoadMore.
 */
package com.activity.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public class LoadMoreListView extends ListView{
	
	
	/**
	 * totalItemCount 总数量
	 */
	private int totalItemCount;
	
	/**
	 * pullRefreshEnabled 是否可以下拉刷新
	 */
	private boolean pullRefreshEnabled = true;
	
	private boolean pullRefreshing = false;
	
	/**
	 * pullLoadEnabled 是否可以加载更多, true 可以加载更多, false不能加载更多
	 */
	private boolean pullLoadEnabled;
	
	
	/**
	 * loadingMore 正在加载更多, true 正在加载更多, false加载加载更多完成
	 */
	private boolean loadingMore;
	
	private float lastTouchY;
	
	private XListViewFooter footer;
	
	private Scroller scroller;
	
	private XListViewListener listener;


	
	
	public LoadMoreListView(Context context) {
		super(context);
		initView(context);
	}
	
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		scroller = new Scroller(context, new DecelerateInterpolator());
		footer = new XListViewFooter(context);
	}
	
	

	
	private boolean footerAdded = false;
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adds the footer only on the first call, so setting a new adapter does not stack footers.
		if (footerAdded == false) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The adapter returned here counts the footer as a row, so the footer is the last
		// position.
		totalItemCount = this.getAdapter().getCount();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (getLastVisiblePosition() == totalItemCount - 1) {
				// Releasing with the margin past 100 starts one load, and the footer height always
				// snaps back afterwards.
				if (pullLoadEnabled && !loadingMore && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is negative when the finger moves up, and the margin grows by half the drag;
			// for example, a 60 px upward move adds 30.
			final float deltaY = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	
	@Override
	public void computeScroll() {
		// Each frame of the reset animation sets the footer margin to the scroller's current value
		// until it reaches 0.
		if (scroller.computeScrollOffset()) {
			footer.setBottomMargin(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
	
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}
	
    public void setPullLoadEnable(boolean enable) {
    	pullLoadEnabled = enable;
		// Disabling hides the footer and drops its click listener; enabling clears any leftover
		// loading flag and resets the footer to state 0.
		if (!pullLoadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new FooterClickListener(this));
		}
	}
    
    
    private static final int SCROLL_DURATION = 400;
	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollState = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}
	
	
	final void startLoadMore() {
		loadingMore = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}
	
	public void stopLoadMore() {
		// Acts only while a load is in progress, so extra calls have no effect.
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(0);
		}
	}
	
	
	private static final float OFFSET_RADIO = 2.0f;
	private static final int PULL_LOAD_MORE_DELTA = 100;
	
	private int scrollState;
	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		// While loading, or when load-more is off, the margin still follows the finger but the
		// footer state is left alone.
		if (pullLoadEnabled && !loadingMore) {
			if (height > PULL_LOAD_MORE_DELTA) { // 超过
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);
	}
	
	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}
	
	
}
