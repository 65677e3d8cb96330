/*
 * Preloads the chapter, st and sr raw sounds into the SoundHelper singleton, passing the
 * application context for both the lookup and each load.
 */
package com.activity.login;

import com.utils.SoundHelper;
import com.zenranex.shucheng.R;

class PromptRunnable implements Runnable
{
	final SingleBookActivity activity;
	
	PromptRunnable(SingleBookActivity activity)
	{
		this.activity=activity;
	}
	
	public void run()
	{	
		SoundHelper.getInstance(activity.getApplication()).loadSound(activity.getApplication(), R.raw.chapter);
		SoundHelper.getInstance(activity.getApplication()).loadSound(activity.getApplication(), R.raw.st);
		SoundHelper.getInstance(activity.getApplication()).loadSound(activity.getApplication(), R.raw.sr);
	}

}
