/*
 * Drives PreReadStoryActivity, the loading screen between a book's details page and
 * ReadStoryActivity, under Robolectric with the StandIn rule supplying logged-in accounts and
 * server answers. Most tests start from readButton. It builds BookDescActivity for a book id,
 * clicks its read layout and returns the intent the page started, so the pre-read screen gets
 * exactly the extras the details page sets. Each test then builds the pre-read screen from that
 * intent and polls with runUntil until it finishes itself. It then checks whether the reader was
 * started, with which extras, and what was stored in BookManager, BookPreRead or DbUtil.
 */
package com.activity.bookInfo;

import android.content.Intent;

import com.activity.read.ReadStoryActivity;
import com.book.BookManager;
import com.book.BookPreRead;
import com.book.info.BookPrice;
import com.book.data.BookStyleRead;
import com.common.Constant;
import com.standin.server.Account;
import com.utils.DbUtil;
import com.utils.Util;
import com.zenranex.shucheng.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.StandIn;

import static com.activity.bookInfo.BookTestSupport.detailsIntent;
import static testsupport.StandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreReadStoryActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * BookManager and BookPreRead are reached through getInstance and so outlive a single test,
     * which is why book state left by earlier tests is dropped before each one.
     */
    @Before
    public void forgetOtherTestsBooks() {
        BookTestSupport.forgetBooks();
    }

    /** The details page's read button, as a logged-in reader presses it. */
    private Intent readButton(String bookId) {
        BookDescActivity details = Robolectric.buildActivity(BookDescActivity.class, detailsIntent(bookId, "")).setup().get();
        // Without zeroing the static click time, a click soon after an earlier test's click could
        // be dropped by the details page, and getNextStartedActivity would then return null.
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L); // a tap of its own, not a double click
        details.findViewById(R.id.book_read_layout).performClick();
        // Returns null when the click started nothing, which makes the callers' getComponent calls
        // throw rather than fail an assertion.
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void readButtonLoadsDecryptsAndOpensTheReader() {
        Account account = standIn.login("13800000021");
        Intent intent = readButton("1002");
        assertEquals(PreReadStoryActivity.class.getName(), intent.getComponent().getClassName());
        PreReadStoryActivity activity = Robolectric.buildActivity(PreReadStoryActivity.class, intent).setup().get();
        // Loading runs on the activity's loadThread, so the test keeps running until the screen
        // finishes itself after starting the reader.
        runUntil(activity::isFinishing);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadStoryActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1002", reader.getStringExtra("book_id"));
        assertEquals("雾中小岛", reader.getStringExtra("bookname"));
        // The reader's extras come from what the details page fetched: the price as a long and the
        // bought flag as an int. The -1 default means a missing flag fails the check instead of
        // passing as 0.
        assertEquals(50, reader.getLongExtra("BOOK_PRICE", 0));
        assertEquals(0, reader.getIntExtra("BOOK_IS_BUY", -1));
        // Three chapters in BookManager show that the book was fetched, decrypted and parsed, not
        // just that the reader was started.
        assertEquals(3, BookManager.getInstance().bookData.chapters.size());
        assertTrue(BookStyleRead.getInstance().styleLoaded);
        // The chapter cache lives under booksDir, then the account, then the book id.
        File cached = new File(Constant.booksDir + "/" + account.account + "/1002/1.xml");
        // The file can still be written after the screen finishes, so the test polls for it
        // instead of asserting at once.
        runUntil(cached::exists);
    }

    @Test
    public void unknownBookClosesTheProgressScreen() {
        // The extras are set by hand, without the details page, and the book id is one the server
        // holds nothing for; the screen must give up and finish.
        Intent intent = new Intent().putExtra("book_id", 4242L).putExtra("bookname", "").putExtra("BOOK_READTYPE", 0);
        PreReadStoryActivity activity = Robolectric.buildActivity(PreReadStoryActivity.class,
                intent.setClassName("com.zenranex.shucheng", PreReadStoryActivity.class.getName())).setup().get();
        runUntil(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerProgressOnTheServerIsOfferedAndFetched() {
        Account account = standIn.login("13800000022");
        PreReadStoryActivity first = Robolectric.buildActivity(PreReadStoryActivity.class, readButton("1001")).setup().get();
        runUntil(first::isFinishing);
        assertEquals(ReadStoryActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // After the first visit the device's record for this account and book 1001 stands at
        // passage 0.
        assertEquals(0, DbUtil.getRecord(account.account, 1001, 0, 0).current);
        // another device reads on and uploads its progress (8584)
        first.sendReadRecord(2, "[1,2]", "[]");
        // A fresh BookPrice means the wait below cannot be met by the price left over from the
        // first visit. It only passes once the details page has fetched 1001 again.
        BookPreRead.getInstance().bookPrice = new BookPrice();
        Intent read = readButton("1001");
        // answers come in order: the upload's is in before the details page's price
        runUntil(() -> BookPreRead.getInstance().bookPrice.bookId == 1001);
        // Setting the local record's time to 1 makes the server's uploaded record the newer one,
        // which is the case where the screen must ask before using it.
        DbUtil.updateRecordTime(account.account, 1001, 0, 1L, 0); // this device last synced long before

        PreReadStoryActivity again = Robolectric.buildActivity(PreReadStoryActivity.class, read).setup().get();
        // The screen waits on the dialog, so until it is answered no activity has been started, as
        // the next line checks.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(again).peekNextStartedActivity());
        // Pressing the positive button accepts the server's progress. The local record then moves
        // from 0 to 2 before the reader opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        runUntil(again::isFinishing);
        assertEquals(ReadStoryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, DbUtil.getRecord(account.account, 1001, 0, 0).current);

        // this device reads on: its newer record is kept (and uploaded), not overwritten by the server's
        DbUtil.saveRecord(account.account, 1001, 0, "[1]", 1, System.currentTimeMillis(), 0, "[]");
        BookPreRead.getInstance().bookPrice = new BookPrice();
        Intent third = readButton("1001");
        runUntil(() -> BookPreRead.getInstance().bookPrice.bookId == 1001);
        PreReadStoryActivity last = Robolectric.buildActivity(PreReadStoryActivity.class, third).setup().get();
        runUntil(last::isFinishing);
        assertEquals(ReadStoryActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DbUtil.getRecord(account.account, 1001, 0, 0).current);
    }

    @Test
    public void aCachedBookThatFailsToDecryptClosesTheProgressScreen() throws Exception {
        Account account = standIn.login("13800000023");
        Intent intent = readButton("1002");
        File cached = new File(Constant.booksDir + "/" + account.account + "/1002/1.xml");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3}); // cut short: not a whole cipher block
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on the load thread would otherwise go to the default handler unseen.
        // Collecting them here lets the last assertion prove that none occurred, and the finally
        // block puts the old handler back for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            PreReadStoryActivity activity = Robolectric.buildActivity(PreReadStoryActivity.class, intent).setup().get();
            runUntil(activity::isFinishing);
            // Joining makes sure the load thread has ended, so an exception it throws after the
            // activity finished is still collected.
            activity.loadThread.join();
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // A cache file that fails to decrypt must end the screen quietly; any throwable collected
        // from the load thread fails the test here.
        assertEquals(Collections.emptyList(), crashes);
    }
}
