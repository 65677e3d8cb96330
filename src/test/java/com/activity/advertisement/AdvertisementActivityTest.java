/*
 * Drives the ad page end to end under Robolectric. The main screen's recommendation page asks
 * through its bridge to open an ad, and the intent it starts is replayed into
 * AdvertisementActivity. The test then checks several things: the title taken from the bridge
 * payload, the loaded URL served by the StandIn rule's local server, the progress bar showing at
 * partial progress and hiding at full, page downloads handed off as an ACTION_VIEW intent, and the
 * back area finishing the screen.
 */
package com.activity.advertisement;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.activity.MainActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.quarevex.NewRankingFragmentTest;
import com.quarevex.RankingTuiJianFragment;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsTheAdPageWithItsTitleAndProgress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains tasks posted to the main looper during setup, so the recommendation page and its
        // web view are in place before the bridge call below.
        shadowOf(Looper.getMainLooper()).idle();
        String url = "http://127.0.0.1:" + standIn.server().httpPort() + "/moregame/1/";
        // The payload's url and title are what the ad screen reads back later, and the answer
        // callback is ignored because only the started intent matters.
        NewRankingFragmentTest.page(main, RankingTuiJianFragment.class).webView.dispatchFromPage("gotoAdInfo",
                "{\"url\":\"" + url + "\",\"type\":2,\"id\":7,\"title\":\"限时活动\"}", answer -> { });
        // Building the ad screen from the intent the gotoAdInfo handler started keeps the test on
        // the same extras the app itself produces.
        Intent intent = shadowOf(main).getNextStartedActivity();

        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
        assertEquals("限时活动", ((TextView) ad.findViewById(R.id.titleView)).getText().toString());
        BridgeWebView webView = (BridgeWebView) ad.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        View bar = ad.findViewById(R.id.progressBar);
        // At 40 the load is unfinished, so the bar must stay visible; at 100 it must be gone.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        // a download the page starts goes to the browser
        shadowOf(webView).getDownloadListener().onDownloadStart(url + "game.apk", "", "", "application/vnd.android.package-archive", 1024);
        // The download URL must arrive unchanged as the intent's data.
        Intent download = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url + "game.apk", download.getDataString());

        // The back area finishes the screen directly, without starting anything else.
        ad.findViewById(R.id.titleBackLayout).performClick();
        assertTrue(ad.isFinishing());
    }
}
