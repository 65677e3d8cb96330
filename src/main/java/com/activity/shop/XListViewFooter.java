/*
 * Footer row for a load-more list: a contentView holding one hint TextView. setState changes only
 * the hint text, while the margin, hide and show methods all work on contentView's layout params.
 */
package com.activity.shop;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The list's footer: a hint for state 0 (normal), 1 (ready: release to load) and 2 (loading); its bottom margin grows as the list is pulled up. */
public class XListViewFooter extends LinearLayout {
	private final LinearLayout contentView;
	private final TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		contentView = new LinearLayout(context);
		hintView = new TextView(context);
		contentView.addView(hintView);
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts in the normal state, so the hint has text before the footer is first shown.
		setState(0);
	}

	public void setState(int state) {
		// Any value other than 1 or 2 falls back to the normal hint.
		if (state == 1) {
			hintView.setText("松开载入更多");
		} else if (state == 2) {
			hintView.setText("正在加载...");
		} else {
			hintView.setText("查看更多");
		}
	}

	public void setBottomMargin(int height) {
		// A negative height leaves the current margin unchanged.
		if (height < 0) return;
		// The cast holds because contentView was added with LinearLayout.LayoutParams in the
		// constructor.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		// A zero height together with GONE keeps the footer from taking space. show restores
		// WRAP_CONTENT so the hint sizes itself again.
		lp.height = 0;
		contentView.setLayoutParams(lp);
		contentView.setVisibility(View.GONE);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
		contentView.setVisibility(View.VISIBLE);
	}
}
