/*
 * Gives the book tests two helpers: an intent shaped like the one the bridge handlers open the
 * details screen with, and a reset of process-wide book state. detailsIntent reads the web server
 * host and port from MyApplication's preferences, so the StandIn rule must have configured them
 * before it is called. forgetBooks belongs in a @Before hook because the database and BookPreRead
 * outlive a single test.
 */
package com.activity.bookInfo;

import android.content.Intent;

import com.app.MyApplication;
import com.book.BookPreRead;
import com.book.info.BookDetail;
import com.book.info.BookPrice;
import com.common.Constant;
import com.utils.DbUtil;
import com.utils.Util;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** What the book tests share: the details page's intent as the bridge handlers build it, a clean book store. */
public final class BookTestSupport {

    /**
     * Private so the class is used only through its static helpers.
     */
    private BookTestSupport() {
    }

    /** The intent RecommendBookHandler (gotoBookDetails) opens the details page with. */
    public static Intent detailsIntent(String bookId, String name) {
        MyApplication app = MyApplication.getInstance();
        // The details URL carries the book id, ostype=1 and the test tag as pid; the other extras
        // hold the id, the name and fixed defaults, including open type 4 and chapter 0.
        return new Intent(RuntimeEnvironment.getApplication(), BookDescActivity.class)
                .putExtra("book_details", "http://" + app.preferences.getString("WebSrv", "") + ":"
                        + app.preferences.getInt("WebSrv_Port", 0) + "/bookdetails?id=" + bookId + "&ostype=1&pid=" + Constant.testTag)
                .putExtra("book_id", bookId).putExtra("bookname", name).putExtra("bookcover", "")
                .putExtra("BOOK_ACCOUNT", "").putExtra("BOOK_CRYPTOID", 0L).putExtra("BOOK_COMPRESS", 0)
                .putExtra("BOOK_READTYPE", 0L).putExtra("BOOK_OPEN_TYPE", 4).putExtra("BOOK_CHAPTER", 0);
    }

    /** Forgets what an earlier test left in the process (the database helper, the book holder, the last tap are process-wide). */
    public static void forgetBooks() {
        // Empties the read record, version, shelf and read-count tables, so continue-reading or
        // already-on-shelf state from another test cannot leak in.
        for (String table : new String[] {"book_record", "book_version", "shelf", "read_count"}) {
            DbUtil.getDb().delete(table, null, null);
        }
        // Fresh holders drop the previous book, so the runUntil checks on bookId cannot pass on a
        // stale answer.
        BookPreRead.getInstance().bookDetail = new BookDetail();
        BookPreRead.getInstance().bookPrice = new BookPrice();
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L); // no earlier test's tap makes a double click
    }
}
