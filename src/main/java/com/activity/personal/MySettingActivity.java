/*
 * Settings screen that sets its title and closes when the back button is tapped. The packet,
 * net-event and MsgBean handlers are all empty, so server replies and events change nothing here.
 */
package com.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.bean.MsgBean;
import com.zenranex.shucheng.R;

public class MySettingActivity extends BaseActivity implements View.OnClickListener{
	public TextView titleView=null;
	public RelativeLayout backButton=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_setting);
		initViews();
	}
	
	public void initViews()
	{
		titleView=(TextView) findViewById(R.id.title_text);
		backButton=(RelativeLayout) findViewById(R.id.back_layout);
		
		backButton.setOnClickListener(this);
		titleView.setText("设置");
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v==backButton)
			finish();
	}

	@Override
	public void onPacketReceived(byte[] responseData, int messagetype) 
	{
		
	}

	@Override
	public void onNetEvent(int cmd) 
	{
		
	}
	
	/**
	 * Named for EventBus's main-thread delivery convention. Its body ignores any MsgBean it
	 * receives.
	 */
	public void onEventMainThread(MsgBean event)
	{
		
	}
}
