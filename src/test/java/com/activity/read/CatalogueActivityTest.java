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
        BookTestSupport.forgetBooks();
    }

    @Test
    public void catalogueListsTheOpenedBooksChaptersAndOpensOne() {
        BookDescActivity details = Robolectric.buildActivity(BookDescActivity.class, detailsIntent("1001", "雨夜来信")).setup().get();
        details.findViewById(R.id.book_read_layout).performClick();
        PreReadStoryActivity preRead = Robolectric.buildActivity(PreReadStoryActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        runUntil(preRead::isFinishing);

        ((BridgeWebView) details.findViewById(R.id.webView)).dispatchFromPage("gotoChapter", "{\"bookid\":\"1001\",\"bookname\":\"雨夜来信\"}", data -> { });
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(CatalogueActivity.class.getName(), intent.getComponent().getClassName());
        CatalogueActivity catalogue = Robolectric.buildActivity(CatalogueActivity.class, intent).setup().get();
        assertEquals(3, catalogue.listView.getAdapter().getCount());
        assertEquals("第二章 码头", catalogue.listView.getAdapter().getItem(1));

        catalogue.listView.performItemClick(null, 1, 1);
        Intent open = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(PreReadStoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, open.getLongExtra("book_id", 0));
        assertEquals(2, open.getIntExtra("BOOK_CHAPTER", 0));
    }
}
