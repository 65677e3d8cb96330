/*
 * Tests the ranking tab. Its three pager pages are WebViews, and each loads its URL from the
 * StandIn server only once it is shown. A JavaScript bridge on these pages opens book details or
 * ads, and shows a toast for a message it cannot use. page finds fragments in the activity or one
 * level below, and bridgeMessage extracts from the served HTML the JSON a page sends to a handler,
 * so tests dispatch real page data through webView.dispatchFromPage. readFromTheRanking follows a
 * book from the ranking through details, pre-read and reader. The other tests cover ids above the
 * int range, free and paid chapters, and an empty web server setting.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.activity.MainActivity;
import com.activity.advertisement.AdvertisementActivity;
import com.activity.bookInfo.BookDescActivity;
import com.activity.bookInfo.BookTestSupport;
import com.activity.bookInfo.PreReadStoryActivity;
import com.activity.read.ReadStoryActivity;
import com.book.data.BookItem;
import com.utils.Util;
import com.app.MyApplication;
import com.common.Constant;
import com.standin.server.BookCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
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

    /** A tab of the main screen, or a page of the ranking tab's pager. */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Checks top-level fragments in manager order and, for each one, its direct children,
        // returning the first instance of type; deeper nesting is not searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        // Null when the fragment has not been attached yet, which is why callers idle the main
        // looper first.
        return null;
    }

    /** The first message of that bridge handler on the page: the JSON the page would send. */
    static String bridgeMessage(String url, String handler) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Matches go("handler",{...})' and captures the shortest brace text that is followed
            // by )'. Because . does not match a newline, the message must sit on one line of the
            // HTML.
            Matcher m = Pattern.compile("go\\(\"" + handler + "\",(\\{.*?\\})\\)'").matcher(html);
            // A page without that handler fails here instead of returning null.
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
        // Tab 1 is the hot list, whose page is loaded and checked at the end.
        assertEquals(3, tabs.getTabCount());
        assertEquals("热度榜", tabs.getTabAt(1).getText());

        String base = "http://127.0.0.1:" + standIn.server().httpPort();
        RankingTuiJianFragment recommend = page(main, RankingTuiJianFragment.class);
        String url = shadowOf(recommend.webView).getLastLoadedUrl();
        assertEquals(base + "/bookrecommend?booktype=0&ostype=1&pid=" + Constant.testTag, url);
        // Only the first, visible page has loaded; the hot page's WebView has no URL until its tab
        // is selected.
        assertNull(shadowOf(page(main, RankingReDuFragment.class).webView).getLastLoadedUrl());

        List<String> answers = new ArrayList<String>();
        // answers collects the replies the bridge returns to the page, one per dispatch; the first
        // must be "success".
        recommend.webView.dispatchFromPage("gotoBookDetails", bridgeMessage(url, "gotoBookDetails"), answers::add);
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals("com.activity.bookInfo.BookDescActivity", book.getComponent().getClassName());
        assertEquals(base + "/bookdetails?id=1001&ostype=1&pid=" + Constant.testTag, book.getStringExtra("book_details"));
        assertEquals(4, book.getIntExtra("BOOK_OPEN_TYPE", 0));
        assertEquals("success", answers.get(0));

        recommend.webView.dispatchFromPage("gotoAdInfo", bridgeMessage(url, "gotoAdInfo"), answers::add);
        // The served page's ad message points at book 1001, so it opens that book rather than an
        // ad screen.
        assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
        // A message of type 2 with a url instead opens AdvertisementActivity and passes the title
        // through as adTitle.
        recommend.webView.dispatchFromPage("gotoAdInfo", "{\"url\":\"" + base + "/moregame/1/\",\"type\":2,\"id\":5,\"title\":\"活动\"}", answers::add);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("活动", ad.getStringExtra("adTitle"));

        // A message carrying only bookid cannot be read as a book: it toasts and starts nothing.
        recommend.webView.dispatchFromPage("gotoBookDetails", "{\"bookid\":\"1001\"}", answers::add);
        assertEquals("书本解析错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // pulling the page down loads it again
        recommend.webView.loadUrl("about:blank");
        recommend.refreshLayout.autoRefresh(true);
        assertEquals(url, shadowOf(recommend.webView).getLastLoadedUrl());

        tabs.getTabAt(1).select();
        // Idling after the selection makes the hot page visible, which triggers its first load.
        shadowOf(Looper.getMainLooper()).idle();
        String hot = shadowOf(page(main, RankingReDuFragment.class).webView).getLastLoadedUrl();
        assertEquals(base + "/bookhot?booktype=0&ostype=1&pid=" + Constant.testTag, hot);
        assertTrue(bridgeMessage(hot, "gotoBookDetails").contains("\"bookid\""));
    }

    @Test
    public void aBookWhoseIdIsPastAnIntOpensFromThePages() throws Exception {
        // The paid book is served on /booknew with an id above Integer.MAX_VALUE (2147483647), so
        // reading the id as an int would overflow.
        BookCommands.putPaidBook(standIn.server(), 3000000000L, "长夜", new String[][] {{"第一章 夜", "夜很长。"},
                {"结局", "天亮了。", "夜还长。"}}, 1, 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String book = bridgeMessage("http://127.0.0.1:" + standIn.server().httpPort() + "/booknew", "gotoBookDetails");
        List<String> answers = new ArrayList<String>();
        // The newest page and the recommend page get the same message, and each must start details
        // with the full id as a string.
        page(main, RankingZuixinFragment.class).webView.dispatchFromPage("gotoBookDetails", book, answers::add);
        page(main, RankingTuiJianFragment.class).webView.dispatchFromPage("gotoBookDetails", book, answers::add);
        assertEquals("3000000000", shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
        assertEquals("3000000000", shadowOf(main).getNextStartedActivity().getStringExtra("book_id"));
        // Each dispatch answers exactly once.
        assertEquals(2, answers.size());
    }

    /** The ranking page's book as a reader opens it: details, 开始阅读, the pre-read, then the reader, up to the first stop. */
    private ReadStoryActivity readFromTheRanking(MainActivity main, String page) throws Exception {
        RankingTuiJianFragment recommend = page(main, RankingTuiJianFragment.class);
        String base = "http://127.0.0.1:" + standIn.server().httpPort();
        // The reply callback is ignored; only the started intent is used.
        recommend.webView.dispatchFromPage("gotoBookDetails", bridgeMessage(base + page, "gotoBookDetails"), data -> { });
        BookDescActivity details = Robolectric.buildActivity(BookDescActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Resets the static lastClickTime before the read button is clicked, because this helper
        // runs more than once in a single test.
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
        details.findViewById(R.id.book_read_layout).performClick();
        PreReadStoryActivity preRead = Robolectric.buildActivity(PreReadStoryActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // The pre-read screen finishes by itself; the intent it leaves behind opens the reader.
        StandIn.runUntil(preRead::isFinishing);
        ReadStoryActivity reader = Robolectric.buildActivity(ReadStoryActivity.class, shadowOf(preRead).getNextStartedActivity()).setup().get();
        // The wait ends when the reader has items and the last one's showState is above 1; callers
        // then check which state was reached.
        StandIn.runUntil(() -> reader.bookItems.size() > 0 && last(reader).showState > 1);
        assertEquals("第1章", ((TextView) reader.adapter.getView(0, null, reader.listView)
                .findViewById(R.id.read_select_content_current_text_top)).getText().toString());
        return reader;
    }

    private static BookItem last(ReadStoryActivity reader) {
        // The last item shows where reading stopped; it is read only after the wait has found
        // items.
        return reader.bookItems.get(reader.bookItems.size() - 1);
    }

    @Test
    public void aRankingBookReadsItsFreeChaptersAndLocksAtTheFirstPaidOne() throws Exception {
        BookTestSupport.forgetBooks();
        standIn.login("13800000031");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the paid book: its first chapter is free, the second locked
        ReadStoryActivity paid = readFromTheRanking(main, "/booknew");
        // For the paid book, the last item stops at showState 3 on chapterIndex 1, the second
        // chapter.
        assertEquals(3, last(paid).showState);
        assertEquals(1, last(paid).chapterIndex);
        // the free book reads to its end
        ReadStoryActivity free = readFromTheRanking(main, "/bookrecommend");
        // The free book stops at showState 2, and the button11 click on its last row carries it on
        // to state 4.
        assertEquals(2, last(free).showState);
        free.adapter.getView(free.bookItems.size() - 1, null, free.listView).findViewById(R.id.read_select_button11).performClick();
        StandIn.runUntil(() -> last(free).showState == 4);
        // its cover and the reader's share page are served
        for (String path : new String[] {"/book/cover/1001.png", "/book/h5/read?id=1001"}) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server().httpPort() + path).openConnection();
            // getResponseCode sends the request, and both the cover path and the share path must
            // answer 200.
            assertEquals(200, c.getResponseCode());
        }
    }

    @Test
    public void withoutTheWebServerItToastsAndAsksForTheServerList() {
        // Emptying WebSrv before MainActivity starts leaves the pages without a base URL, so they
        // show the no_server toast and load nothing.
        MyApplication.getInstance().editor.putString("WebSrv", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_server), ShadowToast.getTextOfLatestToast());
        // The app then fetches the server list and writes WebSrv again; only after that does retry
        // load the recommend URL.
        StandIn.waitFor(() -> !MyApplication.getInstance().preferences.getString("WebSrv", "").isEmpty());
        RankingTuiJianFragment recommend = page(main, RankingTuiJianFragment.class);
        assertNull(shadowOf(recommend.webView).getLastLoadedUrl());

        recommend.view.findViewById(R.id.retry_txt).performClick();
        assertTrue(shadowOf(recommend.webView).getLastLoadedUrl().endsWith("/bookrecommend?booktype=0&ostype=1&pid=" + Constant.testTag));
    }
}
