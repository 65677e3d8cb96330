/*
 * Exercises SingleBookActivity, the front page of the single-book build: book details from
 * resources, an ad and config fetched from the server, the read button, back, and the ZhangYue
 * sign-in channel. The @Before method resets the statics the screen reads, because they outlive
 * each test. The @After method sets testTag back, since two tests switch it to the ZhangYue
 * channel.
 */
package com.activity.login;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.bookInfo.PreReadStoryActivity;
import com.app.MyApplication;
import com.bean.AdInfo;
import com.common.Constant;
import com.common.ZhangYueConstant;
import com.standin.zhangyue.ZhangYueAccount;
import com.zenranex.shucheng.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleBookActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void singleBookBuild() {
        Constant.packageType = Constant.PackageType.STAY;
        MyApplication.adInfo = new AdInfo();
        ZhangYueConstant.isLoggedIn = false;
    }

    @After
    public void defaultChannel() {
        Constant.testTag = "h_default";
    }

    @Test
    public void showsTheBookWithTheServersAdAndConfig() {
        // promptText is emptied so that the wait below only passes once the server's config has
        // been written into it.
        Constant.promptText = "";
        SingleBookActivity screen = Robolectric.buildActivity(SingleBookActivity.class).setup().get();
        // Author, status, price and cover come from the app's resources, not from the server, so
        // they can be checked right after setup.
        assertEquals(screen.getString(R.string.zy_author), ((TextView) screen.findViewById(R.id.author_text)).getText().toString());
        assertEquals(screen.getString(R.string.zy_status), ((TextView) screen.findViewById(R.id.status_text)).getText().toString());
        assertEquals(screen.getString(R.string.zy_price), ((TextView) screen.findViewById(R.id.price_text)).getText().toString());
        assertEquals(R.mipmap.ysc_cover, shadowOf(((ImageView) screen.findViewById(R.id.zy_cover)).getDrawable()).getCreatedFromResId());
        // The ad and the config arrive separately and asynchronously, so the wait needs both to be
        // filled. It relies on the fresh AdInfo from @Before having a non-null Url.
        StandIn.waitFor(() -> !MyApplication.adInfo.Url.isEmpty() && !Constant.promptText.isEmpty());
        // The ad's link is checked against a fixed address, while its cover is built on the
        // server's actual HTTP port.
        assertEquals("http://127.0.0.1:8091/ad", MyApplication.adInfo.Url);
        assertEquals("http://127.0.0.1:" + standIn.server().httpPort() + "/book/single/image/ad.png", MyApplication.adInfo.Cover);
        assertEquals("standin-qq-key", Constant.apiKey);

        // Tapping the ad starts an ACTION_VIEW intent on the ad's Url rather than an in-app
        // screen.
        screen.findViewById(R.id.ad_layout).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:8091/ad", page.getDataString());
    }

    @Test
    public void readOpensThePreReadAndBackLeaves() {
        SingleBookActivity screen = Robolectric.buildActivity(SingleBookActivity.class).setup().get();
        screen.findViewById(R.id.read_button).performClick();
        assertEquals(PreReadStoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Back records a positive APP_CLOSE value in preferences and finishes the screen.
        screen.onBackPressed();
        assertTrue(MyApplication.getInstance().preferences.getLong("APP_CLOSE", 0) > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zhangYueUserSignsInBeforeReading() {
        // SHOUMU with the ZhangYue channel tag makes the read button sign in first. signInNext
        // queues the account and token the sign-in will return.
        Constant.packageType = Constant.PackageType.SHOUMU;
        Constant.testTag = ZhangYueConstant.channelTag;
        ZhangYueAccount.signInNext("zy-user-1", "zy-token-1");
        SingleBookActivity screen = Robolectric.buildActivity(SingleBookActivity.class).setup().get();
        screen.findViewById(R.id.read_button).performClick();
        StandIn.waitFor(() -> ZhangYueConstant.isLoggedIn);
        assertFalse(MyApplication.getInstance().preferences.getString("Account", "").isEmpty());
        assertEquals("zy-user-1", MyApplication.getInstance().preferences.getString("OpenID", ""));
        // The pre-read screen is started only after the sign-in has set isLoggedIn and stored the
        // account and open id.
        assertEquals(PreReadStoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedThenCancelledZhangYueSignInKeepsTheBookClosed() {
        Constant.testTag = ZhangYueConstant.channelTag;
        // An empty token makes this sign-in fail, which should leave the book closed.
        ZhangYueAccount.signInNext("zy-user-2", "");
        SingleBookActivity screen = Robolectric.buildActivity(SingleBookActivity.class).setup().get();
        screen.findViewById(R.id.read_button).performClick();
        StandIn.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // One failed attempt leaves loginRetryCount at 1.
        assertEquals(1, screen.loginRetryCount);
        assertFalse(ZhangYueConstant.isLoggedIn);
        // The "x" default tells a stored empty OpenID apart from a key that was never written.
        assertEquals("", MyApplication.getInstance().preferences.getString("OpenID", "x"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
