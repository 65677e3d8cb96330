/*
 * Launches SplashActivity the way the launcher does and checks the single-book builds. STAY shows
 * its own splash, grants 30 tickets for BookInfoConstant.BOOK_ID, leaves a count that is already
 * there alone, and opens SingleBookActivity after a delay. SHOUMU drops the saved account at start
 * unless testTag is the ZhangYue channel. The @After method sets the tickets back to 0 so the next
 * test's first launch starts from none.
 */
package com.activity.login;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.app.MyApplication;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.ZhangYueConstant;
import com.db.MiInfoManager;
import com.zenranex.shucheng.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleBookSplashTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void noTicketsLeft() {
        MiInfoManager.getInstance().setTicket(BookInfoConstant.BOOK_ID, 0L);
    }

    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void singleBookBuildGrantsTicketsOnceAndOpensTheBook() {
        Constant.packageType = Constant.PackageType.STAY;
        SplashActivity splash = launch();
        assertEquals(R.mipmap.stay_splash, shadowOf(splash.rootLayout.getBackground()).getCreatedFromResId());
        assertEquals(30L, MiInfoManager.getInstance().getTicket(BookInfoConstant.BOOK_ID));
        // Right after setup nothing has been started; the move on waits on the main looper.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Four seconds of main-looper time lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(SingleBookActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With 5 tickets left, the second launch must keep 5 rather than granting 30 again.
        MiInfoManager.getInstance().setTicket(BookInfoConstant.BOOK_ID, 5L);
        launch();
        assertEquals(5L, MiInfoManager.getInstance().getTicket(BookInfoConstant.BOOK_ID));
    }

    @Test
    public void onlyTheZhangYueChannelKeepsTheAccountAtStart() {
        Constant.packageType = Constant.PackageType.SHOUMU;
        standIn.login("13800000001");
        launch();
        // In the default channel the account saved by login is cleared at start.
        assertEquals("", MyApplication.getInstance().preferences.getString("Account", ""));

        Constant.testTag = ZhangYueConstant.channelTag;
        try {
            String account = standIn.login("13800000002").account;
            SplashActivity splash = launch();
            assertEquals(account, MyApplication.getInstance().preferences.getString("Account", ""));
            assertEquals(View.VISIBLE, splash.shoumuImage.getVisibility());
        } finally {
            Constant.testTag = "h_default";
        }
    }
}
