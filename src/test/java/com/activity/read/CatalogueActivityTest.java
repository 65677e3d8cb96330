package com.activity.read;

import android.content.Intent;

import com.activity.bookInfo.BookDescActivity;
import com.activity.bookInfo.BookTestSupport;
import com.activity.bookInfo.PreReadStoryActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zenranex.shucheng.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

import static com.activity.bookInfo.BookTestSupport.detailsIntent;
import static testsupport.StandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void forgetOtherTestsBooks() {
        // Book state held by the support class outlives a single test, so it is cleared first;
        // otherwise a book left by another test could answer for 1002.
        BookTestSupport.forgetBooks();
    }

    @Test
    public void catalogueListsTheServersChaptersAndOpensTheBookWithItsFreeChapters() {
        BookDescActivity details = Robolectric.buildActivity(BookDescActivity.class,
                detailsIntent("1002", "雾中小岛").putExtra("BOOK_CHAPTER", 1)).setup().get();
        ((BridgeWebView) details.findViewById(R.id.webView)).dispatchFromPage("gotoChapter", "{\"bookid\":\"1002\",\"bookname\":\"雾中小岛\"}", data -> { });
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(CatalogueActivity.class.getName(), intent.getComponent().getClassName());
        CatalogueActivity catalogue = Robolectric.buildActivity(CatalogueActivity.class, intent).setup().get();
        runUntil(() -> catalogue.listView.getAdapter().getCount() == 3);
        assertEquals("第二章 码头", catalogue.listView.getAdapter().getItem(1));

        // whichever chapter is tapped, the book opens as the read button opens it, with the details page's free chapters
        catalogue.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(PreReadStoryActivity.class.getName(), open.getComponent().getClassName());
        // The id is read back as a long here, although the page sent it as the string "1002".
        assertEquals(1002, open.getLongExtra("book_id", 0));
        assertEquals("雾中小岛", open.getStringExtra("bookname"));
        assertEquals(1, open.getIntExtra("BOOK_CHAPTER", 0));
    }
}
