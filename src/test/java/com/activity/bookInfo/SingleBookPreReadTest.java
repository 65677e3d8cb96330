/*
 * Runs PreReadStoryActivity in the STAY package type, where the screen is started with no extras
 * and loads BookInfoConstant.BOOK_ID on its own. It then builds ReadStoryActivity from the intent
 * the screen started, to check that progress saved earlier under "notaccount" carries into the
 * reader.
 */
package com.activity.bookInfo;

import android.content.Intent;
import android.os.Looper;

import com.activity.read.ReadStoryActivity;
import com.book.BookManager;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.utils.DbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleBookPreReadTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void bundledBookLoadsAndOpensTheReader() {
        // packageType is a static on Constant and picks the single-book path here; this test does
        // not set it back.
        Constant.packageType = Constant.PackageType.STAY;
        // an earlier reading stopped at the second passage (the reader keeps it under "notaccount" when nobody is signed in)
        DbUtil.initRecord("notaccount", BookInfoConstant.BOOK_ID, 0, 0);
        // The saved path "[1,2]" with current passage 2 is what the reader is expected to resume
        // at further down.
        DbUtil.saveSelectedPath("notaccount", BookInfoConstant.BOOK_ID, 0, "[1,2]", 2, 0);
        ActivityController<PreReadStoryActivity> preRead = Robolectric.buildActivity(PreReadStoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreReadStoryActivity.class)).setup();
        StandIn.waitFor(() -> shadowOf(preRead.get()).peekNextStartedActivity() != null);
        Intent reader = shadowOf(preRead.get()).getNextStartedActivity();
        assertEquals(ReadStoryActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(String.valueOf(BookInfoConstant.BOOK_ID), reader.getStringExtra("book_id"));
        assertEquals(3, BookManager.getInstance().itemMap.size());
        // The progress text reaches "100 %" only after main-looper work runs, so 300 ms of looper
        // time is played before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("100 %", preRead.get().progressTextView.getText().toString());

        // Robolectric's ShadowMediaPlayer needs a MediaInfo for any data source it is given.
        // Answering every source with an empty one lets the reader's setup prepare the book's
        // music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the book's music
        ReadStoryActivity story = Robolectric.buildActivity(ReadStoryActivity.class, reader).setup().get();
        // currentItem 2 comes from the saveSelectedPath call above, which shows the record was
        // read under "notaccount".
        assertEquals(2, story.bookManager.recordData.currentItem);
        assertEquals("第一段。", story.bookItems.get(0).context);
    }
}
