/*
 * Screen showing the user's works count and income, using the personal layout with its own title;
 * the back button is its only control.
 */
package com.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.zenranex.shucheng.R;

/**
 * The author's works: how many there are and what they earned.
 */
public class MyWorksActivity extends BaseActivity implements View.OnClickListener {
	public TextView titleView = null;
	public RelativeLayout backButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		titleView = (TextView) findViewById(R.id.title_text);
		backButton = (RelativeLayout) findViewById(R.id.back_layout);
		backButton.setOnClickListener(this);
		// The text below reads userInfo once, so it shows the values from when the screen opened,
		// and userInfo must already be set.
		titleView.setText("我的作品");
		((TextView) findViewById(R.id.personal_text)).setText("我的作品(" + MyApplication.getInstance().userInfo.getWorks()
				+ ")\n我的收入(" + MyApplication.getInstance().userInfo.getIncome() + ")");
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, so only the back layout finishes the screen.
		if (v == backButton)
			finish();
	}
}
