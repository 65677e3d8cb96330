package com.activity.login;

import com.utils.SoundHelper;

class PromptRunnable implements Runnable
{
	final SingleBookActivity activity;
	
	PromptRunnable(SingleBookActivity activity)
	{
		this.activity=activity;
	}
	
	/**
	 * Preloads three sound resources through the application-scoped SoundHelper, in this order.
	 */
	public void run()
	{	
		SoundHelper.getInstance(activity.getApplication()).loadSound(activity.getApplication(), 2131099649);
		SoundHelper.getInstance(activity.getApplication()).loadSound(activity.getApplication(), 2131099650);
		SoundHelper.getInstance(activity.getApplication()).loadSound(activity.getApplication(), 2131099648);
	}

}
