package com.activity.bookInfo;

import android.content.Intent;
import android.os.Looper;

import com.app.MyApplication;
import com.book.BookPreRead;
import com.book.info.BookDetail;
import com.book.info.BookPrice;
import com.common.Constant;
import com.net.BytesWriter;
import com.standin.server.Account;
import com.utils.DbUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the book tests share: the details page's intent as the bridge handlers build it, a socket log-in, a clock that moves. */
public final class BookTestSupport {

    private BookTestSupport() {
    }

    /** The intent RecommendBookHandler (gotoBookDetails) opens the details page with. */
    public static Intent detailsIntent(String bookId, String name) {
        MyApplication app = MyApplication.getInstance();
        return new Intent(RuntimeEnvironment.getApplication(), BookDescActivity.class)
                .putExtra("book_details", "http://" + app.preferences.getString("WebSrv", "") + ":"
                        + app.preferences.getInt("WebSrv_Port", 0) + "/bookdetails?id=" + bookId + "&ostype=1&pid=" + Constant.testTag)
                .putExtra("book_id", bookId).putExtra("bookname", name).putExtra("bookcover", "")
                .putExtra("BOOK_ACCOUNT", "").putExtra("BOOK_CRYPTOID", 0L).putExtra("BOOK_COMPRESS", 0)
                .putExtra("BOOK_READTYPE", 0L).putExtra("BOOK_OPEN_TYPE", 4).putExtra("BOOK_CHAPTER", 0);
    }

    /** Forgets what an earlier test left in the process (the database helper and the book holder are process-wide). */
    public static void forgetBooks() {
        for (String table : new String[] {"book_record", "book_version", "shelf", "read_count"}) {
            DbUtil.getDb().delete(table, null, null);
        }
        BookPreRead.getInstance().bookDetail = new BookDetail();
        BookPreRead.getInstance().bookPrice = new BookPrice();
    }

    /** Logs the app's connection in with the stored account's token, as the splash screen's auto-login does (4096). */
    public static void socketLogin(Account account) {
        BytesWriter w = new BytesWriter();
        w.writeShort(100);
        w.writeShort(1);
        w.writeString("", 8);
        w.writeString("", 64);
        w.writeString("", 64);
        w.writeString("+86" + account.phone, 48);
        w.writeString("", 256);
        w.writeByte(1);
        w.writeString(account.token, 32);
        w.writeString("", 32);
        w.writeString(Constant.testTag, 32);
        MyApplication.getInstance().connection.send(w.toByteArray(), 4096);
    }

    /** Runs the main looper, moving its clock along (delayed steps of the screens), until {@code condition} holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
