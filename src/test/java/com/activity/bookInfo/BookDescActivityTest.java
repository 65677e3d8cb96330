package com.activity.bookInfo;

import android.view.View;
import android.widget.TextView;

import com.book.BookPreRead;
import com.standin.server.Account;
import com.utils.DbUtil;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.StandIn;

import static com.activity.bookInfo.BookTestSupport.detailsIntent;
import static com.activity.bookInfo.BookTestSupport.socketLogin;
import static com.activity.bookInfo.BookTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDescActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private TextView text(BookDescActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void detailsPageLoadsPriceDetailAndReadState() {
        Account account = standIn.login("13800000001");
        socketLogin(account);
        ActivityController<BookDescActivity> controller = Robolectric.buildActivity(BookDescActivity.class,
                detailsIntent("1002", "雾中小岛")).setup();
        BookDescActivity activity = controller.get();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("/bookdetails?id=1002"));
        waitFor(() -> BookPreRead.getInstance().bookDetail.bookId == 1002 && BookPreRead.getInstance().bookPrice.bookId == 1002);
        assertEquals(50, BookPreRead.getInstance().bookPrice.price);
        assertEquals("北屿", BookPreRead.getInstance().bookDetail.nickName);
        assertEquals("开始阅读", text(activity, R.id.book_read).getText().toString());
        assertEquals("加入书架", text(activity, R.id.book_shelf_add).getText().toString());
        assertEquals("订阅", text(activity, R.id.book_subscribe).getText().toString());

        DbUtil.initRecord(account.account, 1002, 0, 0);
        controller.pause().resume();
        assertEquals("继续阅读", text(activity, R.id.book_read).getText().toString());

        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("/bookdetails?id=1002"));
    }
}
