/*
 * Opens AdvertisementActivity on the fragment's moreGameUrl with ad type 2 and a fixed title when
 * the view is clicked. It then passes the fragment's moreGameVersion to the application's shared
 * editor under "MoreGameVersion".
 */
package com.quarevex;

import android.os.Bundle;
import android.view.View;

import com.activity.advertisement.AdvertisementActivity;
import com.app.MyApplication;

class MyFragmentMoreGameListener implements View.OnClickListener {
    /**
     * Fragment that supplies the URL, the version and the activity used to open the screen.
     */
    final MyFragment myFragment;

    MyFragmentMoreGameListener(MyFragment myFragment) {
        this.myFragment = myFragment;
    }

    @Override
    public void onClick(View v) {
        Bundle mBundle = new Bundle();
        mBundle.putString("adUrl", myFragment.moreGameUrl);
        mBundle.putInt("adType", 2);
        mBundle.putString("adTitle", "更多游戏");
        myFragment.activity.openActivity(AdvertisementActivity.class, mBundle);
        // The version is read from the fragment at click time and is written only after the screen
        // has been asked to open.
        MyApplication.getInstance().editor.putString("MoreGameVersion", myFragment.moreGameVersion);
    }
}
