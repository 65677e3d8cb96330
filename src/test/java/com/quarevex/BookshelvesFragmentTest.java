/*
 * Drives the bookshelf tab of MainActivity together with the details, pre-read and reader screens.
 * Books are put on the shelf through BookShelfManager, the tab is opened with click, and the
 * fragment is fetched through NewRankingFragmentTest.page. readFromDetails and readFromShelf both
 * hand their reader intent to run, which waits until the last loaded item has a showState above 1.
 * text joins the loaded items' contents so a test can check what was read. The tests cover the
 * local shelf, a logged-in account's shelf, a guest reading offline and a locked paid chapter.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.bookInfo.BookDescActivity;
import com.activity.bookInfo.BookTestSupport;
import com.activity.bookInfo.PreReadStoryActivity;
import com.activity.read.ReadStoryActivity;
import com.activity.register.RegisterActivity;
import com.app.MyApplication;
import com.book.data.BookItem;
import com.db.BookShelf;
import com.db.BookShelfManager;
import com.standin.server.Account;
import com.standin.server.BookCommands;
import com.utils.Util;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookshelvesFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Clicks a view of the main screen and then runs everything queued on the main looper, so
     * fragment changes have happened before the next lookup.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localShelfShowsItsBooksDeletesSelectedOnesAndOpensOneInTheReader() {
        // Cover URLs point at the StandIn server's HTTP port.
        String cover = "http://127.0.0.1:" + standIn.server().httpPort() + "/book/cover/";
        // Earlier books are forgotten so the counts below start from the books added here.
        BookTestSupport.forgetBooks();
        BookShelfManager.getInstance().addBook("", 1002, "雾中小岛", cover + "1002.png", 0, "20002", 31, 1, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabBookshelf);
        BookshelvesFragment shelf = NewRankingFragmentTest.page(main, BookshelvesFragment.class);
        GridView grid = (GridView) shelf.getView().findViewById(R.id.shelf_grid);
        assertEquals(1, grid.getAdapter().getCount());

        // a book put on the shelf elsewhere shows when the tab is back
        BookShelfManager.getInstance().addBook("", 1001, "雨夜来信", cover + "1001.png", 0, "20001", 0, 0, 0);
        // The grid found earlier is reused; after the tab comes back, the same view's adapter
        // holds 2 books.
        click(main, R.id.tabMine);
        click(main, R.id.tabBookshelf);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // The book added last is first in the grid.
        assertEquals("雨夜来信", ((TextView) first.findViewById(R.id.book_title)).getText().toString());

        TextView delete = (TextView) shelf.getView().findViewById(R.id.shelf_delete);
        // Edit mode shows the check layout on each cover, and checking one counts it in the delete
        // button's label.
        shelf.getView().findViewById(R.id.shelf_edit).performClick();
        first = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, first.findViewById(R.id.check_layout).getVisibility());
        first.findViewById(R.id.check_layout).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // Back is expected to end edit mode, so the delete button is gone.
        main.onBackPressed();
        assertEquals(View.GONE, delete.getVisibility());

        // another book is read and its reader left open; the cover: price, detail, key and content from the server, then the reader
        ReadStoryActivity other = readFromDetails("1001", "雨夜来信", 3);
        // The first reader shows the 1001 book's text and stays open while the shelf's book is
        // opened.
        assertTrue(text(other).contains("旧书店"));
        ReadStoryActivity reader = readFromShelf(main);
        assertEquals("1002", reader.getIntent().getStringExtra("book_id"));
        assertEquals(50, reader.getIntent().getLongExtra("BOOK_PRICE", 0));
        // Each reader shows only its own book's text, so the open reader's content does not leak
        // into the next one.
        assertTrue(text(reader).contains("雾从海上") && !text(reader).contains("旧书店"));
        // with both readers closed, the saved book opens again
        other.finish();
        reader.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the book again after both readers finished must still show the 1002 text.
        assertTrue(text(readFromShelf(main)).contains("雾从海上"));
    }

    /**
     * A book as its details page's read button opens it (pre-read, reader), run to its first stop, as the ranking
     * page's book handler hands on its free chapters (1001: all 3, its first stop its first choice).
     */
    private static ReadStoryActivity readFromDetails(String id, String name, int chapters) {
        BookDescActivity details = Robolectric.buildActivity(BookDescActivity.class,
                BookTestSupport.detailsIntent(id, name).putExtra("BOOK_CHAPTER", chapters)).setup().get();
        // Util's recorded last click time is cleared so that this tap is taken even right after an
        // earlier click in the same test.
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
        details.findViewById(R.id.book_read_layout).performClick();
        // The pre-read screen is built from the intent the details screen started and is run until
        // it finishes itself; the intent it starts next is the reader's.
        PreReadStoryActivity preRead = Robolectric.buildActivity(PreReadStoryActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        StandIn.runUntil(preRead::isFinishing);
        return run(shadowOf(preRead).getNextStartedActivity());
    }

    /** The shelf's first cover, tapped: its reader run to its first stop. */
    private static ReadStoryActivity readFromShelf(MainActivity main) {
        GridView grid = (GridView) NewRankingFragmentTest.page(main, BookshelvesFragment.class).getView().findViewById(R.id.shelf_grid);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.book_photo).performClick();
        // The tap does not queue an intent at once, so the test waits until one is queued and then
        // takes it.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return run(shadowOf(main).getNextStartedActivity());
    }

    private static ReadStoryActivity run(Intent intent) {
        ReadStoryActivity reader = Robolectric.buildActivity(ReadStoryActivity.class, intent).setup().get();
        // A showState above 1 on the last item marks the reader's first stop; in these tests 2 is
        // an open choice and 3 is a locked chapter.
        StandIn.runUntil(() -> reader.bookItems.size() > 0 && reader.bookItems.get(reader.bookItems.size() - 1).showState > 1);
        return reader;
    }

    private static String text(ReadStoryActivity reader) {
        StringBuilder text = new StringBuilder();
        // Contents are joined in list order with nothing between them.
        for (BookItem item : reader.bookItems) {
            text.append(item.context);
        }
        return text.toString();
    }

    @Test
    public void loggedInShelfIsTheAccountsOwnAndABookGoneFromTheStoreShowsTheError() {
        Account account = standIn.login("13800000091");
        // This entry belongs to the account and is flagged as updated.
        BookShelf updated = new BookShelf();
        updated.setAccount(account.account);
        updated.setBook_id(1001);
        updated.setBookName("雨夜来信");
        updated.setState(1);
        updated.setIsUpdate(1);
        BookShelfManager.getInstance().addBook(updated);
        // This book is saved with an empty account, and it must not show while the account is
        // logged in.
        BookShelfManager.getInstance().addBook("", 1002, "雾中小岛", "", 0, "20002", 31, 1, 0);
        // This is the account's own book 9999, which the server no longer has.
        BookShelfManager.getInstance().addBook(account.account, 9999, "已下架", "", 1, "20009", 0, 0, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabBookshelf);
        GridView grid = (GridView) NewRankingFragmentTest.page(main, BookshelvesFragment.class).getView().findViewById(R.id.shelf_grid);
        // Two covers: only the two entries under the account are shown.
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("雨夜来信", ((TextView) row.findViewById(R.id.book_title)).getText().toString());
        // The entry flagged with isUpdate 1 shows its select_new marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.select_new).getVisibility());

        // a book the store no longer has: the server's error, no reader
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.book_photo).performClick();
        // The expected text is whatever the app maps error 20128 to, so the test does not
        // hard-code it.
        String error = MyApplication.getInstance().getErrorMessage(20128);
        StandIn.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is closed again, and no reader was started.
        assertTrue(!main.loadingDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedOutReaderReadsOfflineAndKeepsTheBookOnTheDevicesShelf() {
        BookTestSupport.forgetBooks();
        ReadStoryActivity reader = readFromDetails("1001", "雨夜来信", 3);
        // The last loaded item is the first stop, a choice with showState 2.
        int choice = reader.bookItems.size() - 1;
        assertEquals(2, reader.bookItems.get(choice).showState);
        View options = reader.adapter.getView(choice, null, reader.listView);
        // A guest picking the first option gets no toast; the choice records option 0 and the
        // story continues past it.
        options.findViewById(R.id.read_select_button11).performClick();
        StandIn.runUntil(() -> reader.bookItems.get(choice).option == 0 && reader.bookItems.size() > choice + 1);
        assertNull(ShadowToast.getTextOfLatestToast());

        // the answered choice again: a guest is asked to register
        reader.adapter.getView(choice, null, reader.listView).findViewById(R.id.read_select_button11).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // a free book's restart starts it again, back to its unanswered choice
        reader.findViewById(R.id.read_restart).performClick();
        // Restart cuts the list back to the choice and resets its option to -1.
        StandIn.runUntil(() -> reader.bookItems.size() == choice + 1 && reader.bookItems.get(choice).option == -1);

        // Back on the reader opens a dialog. Its positive button closes the reader and adds the
        // book to the device's shelf, as the toast then says.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        StandIn.runUntil(reader::isFinishing);
        assertEquals("加入本地书架", ShadowToast.getTextOfLatestToast());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabBookshelf);
        GridView grid = (GridView) NewRankingFragmentTest.page(main, BookshelvesFragment.class).getView().findViewById(R.id.shelf_grid);
        // A fresh main screen's shelf holds just that one book, since forgetBooks cleared the
        // rest.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("雨夜来信", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.book_title)).getText().toString());
    }

    @Test
    public void loggedOutDefaultModeLocksAFirstPaidChapterThatOpensWithAChoice() {
        BookTestSupport.forgetBooks();
        // Book 1003 is put on the server as four chapters, the last of which has two texts.
        BookCommands.putPaidBook(standIn.server(), 1003, "灯塔", new String[][] {{"第一章 灯", "灯塔的灯熄了。"},
                {"第二章 岸", "守塔人划船上了岸。"}, {"第三章 夜", "他要回塔里去吗？"}, {"结局", "他回到塔里。", "他留在岸上。"}}, 2, 30);
        // Only the first 2 chapters are handed on as free.
        ReadStoryActivity reader = readFromDetails("1003", "灯塔", 2);
        assertEquals(2, reader.bookManager.mode);
        BookItem locked = reader.bookItems.get(reader.bookItems.size() - 1);
        // The reader stops on a locked item with showState 3. Its text is the third chapter's, the
        // one that opens with the choice, and the second chapter's text was read before it.
        assertEquals(3, locked.showState);
        assertEquals("他要回塔里去吗？", locked.context);
        assertTrue(text(reader).contains("守塔人"));

        reader.adapter.getView(reader.bookItems.size() - 1, null, reader.listView).findViewById(R.id.btn_user_restart_chapter).performClick();
        // The button opens a popup on the application. Its action asks the guest to log in, and
        // tapping that action starts RegisterActivity.
        TextView action = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.read_pop_action);
        assertEquals("还没登录，去登录", action.getText().toString());
        action.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }
}
