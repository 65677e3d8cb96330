package com.quarevex;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.activity.MainActivity;
import com.activity.advertisement.AdvertisementActivity;
import com.app.MyApplication;
import com.common.Constant;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRankingFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The first message of that bridge handler on the page: the JSON the page would send. */
    static String bridgeMessage(String url, String handler) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher m = Pattern.compile("go\\(\"" + handler + "\",(\\{.*?\\})\\)'").matcher(html);
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void pagesLoadOnceVisibleAndTheBridgeOpensBooksAndAds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewRankingFragment ranking = page(main, NewRankingFragment.class);
        TabLayout tabs = (TabLayout) ranking.view.findViewById(R.id.tab_ranking_title);
        assertEquals(3, tabs.getTabCount());
        assertEquals("热度榜", tabs.getTabAt(1).getText());

        String base = "http://127.0.0.1:" + standIn.server().httpPort();
        RankingTuiJianFragment recommend = page(main, RankingTuiJianFragment.class);
        String url = shadowOf(recommend.webView).getLastLoadedUrl();
        assertEquals(base + "/bookrecommend?ostype=1&pid=" + Constant.testTag, url);
        assertNull(shadowOf(page(main, RankingReDuFragment.class).webView).getLastLoadedUrl());

        List<String> answers = new ArrayList<String>();
        recommend.webView.dispatchFromPage("gotoBookDetails", bridgeMessage(url, "gotoBookDetails"), answers::add);
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals("com.activity.bookInfo.BookDescActivity", book.getComponent().getClassName());
        assertEquals(base + "/bookdetails?id=1001&ostype=1&pid=" + Constant.testTag, book.getStringExtra("book_details"));
        assertEquals(4, book.getIntExtra("BOOK_OPEN_TYPE", 0));
        assertEquals("success", answers.get(0));

        recommend.webView.dispatchFromPage("gotoAdInfo", bridgeMessage(url, "gotoAdInfo"), answers::add);
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
        recommend.webView.dispatchFromPage("gotoAdInfo", "{\"url\":\"" + base + "/moregame/1/\",\"type\":2,\"id\":5,\"title\":\"活动\"}", answers::add);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("活动", ad.getStringExtra("adTitle"));

        recommend.webView.dispatchFromPage("gotoBookDetails", "{\"bookid\":\"1001\"}", answers::add);
        assertEquals("书本解析错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // pulling the page down loads it again
        recommend.webView.loadUrl("about:blank");
        recommend.refreshLayout.autoRefresh(true);
        assertEquals(url, shadowOf(recommend.webView).getLastLoadedUrl());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        String hot = shadowOf(page(main, RankingReDuFragment.class).webView).getLastLoadedUrl();
        assertEquals(base + "/bookhot?ostype=1&pid=" + Constant.testTag, hot);
        assertTrue(bridgeMessage(hot, "gotoBookDetails").contains("\"bookid\""));
    }

    @Test
    public void withoutTheWebServerItToastsAndAsksForTheServerList() {
        MyApplication.getInstance().editor.putString("WebSrv", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_server), ShadowToast.getTextOfLatestToast());
        StandIn.waitFor(() -> !MyApplication.getInstance().preferences.getString("WebSrv", "").isEmpty());
        RankingTuiJianFragment recommend = page(main, RankingTuiJianFragment.class);
        assertNull(shadowOf(recommend.webView).getLastLoadedUrl());

        recommend.view.findViewById(R.id.retry_txt).performClick();
        assertTrue(shadowOf(recommend.webView).getLastLoadedUrl().endsWith("/bookrecommend?ostype=1&pid=" + Constant.testTag));
    }
}
