/*
 * Covers the popup ad that the single-book screen starts when it comes back to the foreground. The
 * helper returnAfter builds that screen and waits until the app-wide ad info holds a cover from
 * the StandIn server. It then pauses and stops the screen and shifts MyApplication's backRunTime
 * back by the wanted seconds before restarting, so the absence looks that long without any real
 * waiting. The tests check three things: 61 seconds away starts the popup while 30 does not, mode
 * 1 suppresses it, and tapping the image or the close area finishes the popup.
 */
package com.activity.advertisement;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.activity.login.SingleBookActivity;
import com.app.MyApplication;
import com.bean.AdInfo;
import com.common.Constant;
import com.zenranex.shucheng.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupAdverActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void singleBookBuild() {
        // Both values are process-wide statics, so they are reset before each test to keep an
        // earlier test's package type or ad from deciding whether a popup appears.
        Constant.packageType = Constant.PackageType.STAY;
        MyApplication.adInfo = new AdInfo();
    }

    /** The single-book screen, back after {@code seconds} in the background: the intent it started, or null. */
    private Intent returnAfter(int seconds) {
        ActivityController<SingleBookActivity> home = Robolectric.buildActivity(SingleBookActivity.class).setup();
        // The absence is only simulated once the ad info has a cover, so the resume has an ad to
        // offer.
        StandIn.waitFor(() -> !MyApplication.adInfo.Cover.isEmpty());
        home.pause().stop();
        // Subtracting from the recorded background time makes the resume see that long an absence;
        // for example, 61 seconds shifts it by 61000 ms.
        MyApplication.getInstance().backRunTime -= seconds * 1000L;
        home.restart().resume();
        return shadowOf(home.get()).getNextStartedActivity();
    }

    @Test
    public void adShowsAfterAMinuteAwayAndTapOpensItsPage() {
        Intent popup = returnAfter(61);
        assertEquals(PopupAdverActivity.class.getName(), popup.getComponent().getClassName());

        PopupAdverActivity ad = Robolectric.buildActivity(PopupAdverActivity.class, popup).setup().get();
        ImageView image = ad.findViewById(R.id.advertisement_image);
        // Waits for the decoded image, recognised by its 300-pixel width, rather than accepting
        // any drawable set before the load finishes.
        StandIn.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 300);
        image.performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(MyApplication.adInfo.Url, page.getDataString());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void noAdAfterAShortAbsenceOrInReviewMode() {
        assertNull(returnAfter(30));
        // Constant.mode is global, so the finally block restores 0 even when the assertion fails
        // and later tests see the default.
        Constant.mode = 1;
        try {
            assertNull(returnAfter(61));
        } finally {
            Constant.mode = 0;
        }
    }

    @Test
    public void closeClosesTheAd() {
        // An empty cover keeps this test from depending on image loading; it only checks that the
        // close area finishes without starting a page.
        MyApplication.adInfo.Cover = "";
        PopupAdverActivity ad = Robolectric.buildActivity(PopupAdverActivity.class).setup().get();
        ad.findViewById(R.id.close_layout).performClick();
        assertTrue(ad.isFinishing());
        assertNull(shadowOf(ad).getNextStartedActivity());
    }
}
