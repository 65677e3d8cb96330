package com.activity.read;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.shop.BuyCoinActivity;
import com.activity.shop.BuyTicketActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.book.BookManager;
import com.book.BookPreRead;
import com.book.BookUtil;
import com.book.data.BookItem;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.db.BookReadCountManager;
import com.db.BookRecord;
import com.db.BookShelfManager;
import com.db.MiInfoManager;
import com.net.BytesWriter;
import com.utils.DbUtil;
import com.standin.server.Account;
import com.standin.server.ReaderCommands;
import com.zenranex.shucheng.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadStoryActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Kept static so a test can tear down one reader before opening a second, as the progress test
     * does; each call to open() overwrites it.
     */
    private static ActivityController<ReadStoryActivity> controller;

    /** Chapter 0: two passages and a choice; chapter 1: each branch's passage; chapter 2 (not free): the end. */
    static final String BOOK = "<book id=\"1002\" name=\"雾中小岛\" author=\"北屿\" first=\"1\" complete=\"true\">"
            + "<items count=\"8\" currentindex=\"0\">"
            + "<item index=\"1\" chapter=\"0\" type=\"0\" context=\"雨下了一整夜\"/>"
            + "<item index=\"2\" chapter=\"0\" type=\"0\" context=\"明早七点，码头见。\"/>"
            + "<item index=\"3\" chapter=\"0\" type=\"1\" context=\"去码头\"/>"
            + "<item index=\"4\" chapter=\"0\" type=\"1\" context=\"回书店\"/>"
            + "<item index=\"5\" chapter=\"1\" type=\"0\" context=\"码头上只有一个老人\"/>"
            + "<item index=\"6\" chapter=\"1\" type=\"0\" context=\"书店里很安静\"/>"
            + "<item index=\"7\" chapter=\"2\" type=\"0\" context=\"他上了船\"/>"
            + "<item index=\"8\" chapter=\"2\" type=\"0\" context=\"雾散了\"/></items><actions>"
            + "<action index=\"1\" type=\"1\" next=\"2\"/>"
            + "<action index=\"2\" type=\"2\" select=\"2\" select_0=\"3\" select_1=\"4\"/>"
            + "<action index=\"3\" type=\"1\" next=\"5\"/><action index=\"4\" type=\"1\" next=\"6\"/>"
            + "<action index=\"5\" type=\"1\" next=\"7\"/><action index=\"6\" type=\"1\" next=\"7\"/>"
            + "<action index=\"7\" type=\"1\" next=\"8\"/><action index=\"8\" type=\"3\"/></actions>"
            + "<chapters><chapter index=\"0\" name=\"雨夜\"/><chapter index=\"1\" name=\"码头\"/>"
            + "<chapter index=\"2\" name=\"结局\"/></chapters></book>";

    /** Logs in on the stand-in, the app's connection included (the token log-in, 4096), reading mode "all up to the choice". */
    private Account login(String phone) {
        Account account = standIn.login(phone);
        // The same setting word is copied into the app's cached user info, so the local and server
        // settings agree before the reader starts.
        account.setting = 1L << 23;
        MyApplication.getInstance().userInfo.setting = account.setting;
        socketLogin(account);
        return account;
    }

    private void socketLogin(Account account) {
        account.data.remove("loginTime");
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
        waitFor(() -> account.data.containsKey("loginTime"));
    }

    /** Loads the book into BookManager as PreReadStoryActivity.syncReadProgress does. */
    private static void load() {
        BookManager manager = BookManager.getInstance();
        manager.account = BookUtil.getAccount();
        manager.bookId = 1002;
        // The reset runs before the sound, mode and path are applied, so a previous test's book or
        // settings do not carry over. The XML is parsed last.
        manager.reset();
        manager.setSoundOn(BookUtil.isSoundOn());
        manager.setMode((byte) BookUtil.getReadMode());
        manager.setPath(BookUtil.getAccount());
        manager.loadBook(BOOK);
    }

    /** Loads the book and opens the reader with the extras of PreReadStoryActivity.gotoReadStory (2 free chapters). */
    private static ReadStoryActivity open() {
        load();
        BookPreRead preRead = BookPreRead.getInstance();
        // The pre-read singleton holds the details the pre-read screen would have fetched: a VIP
        // book priced 50 under offer 7. The purchase tests buy against these values.
        preRead.bookDetail.bookId = 1002;
        preRead.bookDetail.vip = 1;
        preRead.bookPrice.price = 50;
        preRead.bookPrice.priceId = 7;
        controller = Robolectric.buildActivity(ReadStoryActivity.class, intent()).setup();
        ReadStoryActivity activity = controller.get();
        // A showState of 2 on the last item means the reader has stopped at the first choice.
        // Actions 1 and 2 lead there through items 1, 2 and the choice.
        waitFor(() -> last(activity).showState == 2);
        return activity;
    }

    /** The extras of PreReadStoryActivity.gotoReadStory (2 free chapters). */
    private static Intent intent() {
        // BOOK_CHAPTER 2 makes chapters 0 and 1 free, so reading halts before chapter 2 until the
        // book is bought.
        return new Intent(RuntimeEnvironment.getApplication(), ReadStoryActivity.class)
                .putExtra("book_id", "1002").putExtra("BOOK_PRICE", 50L).putExtra("bookname", "雾中小岛")
                .putExtra("BOOK_CRYPTOID", 31L).putExtra("BOOK_COMPRESS", 1).putExtra("BOOK_ACCOUNT", "20002")
                .putExtra("bookcover", "").putExtra("BOOK_ORIGINALPRICE", 80L).putExtra("BOOK_IS_BUY", 0)
                .putExtra("BOOK_IS_FREE", 0).putExtra("BOOK_READTYPE", 0).putExtra("BOOK_CHAPTER", 2);
    }

    private static BookItem last(ReadStoryActivity activity) {
        return activity.bookItems.get(activity.bookItems.size() - 1);
    }

    private static View row(ReadStoryActivity activity, int position) {
        return activity.adapter.getView(position, null, activity.listView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps option {@code option} of the first choice (row 2; two short options share a row: buttons 21 and 22). */
    private static void choose(ReadStoryActivity activity, int option) {
        // After open(), row 2 is always this choice, so tapping it again later asks to return to
        // an already answered choice rather than moving forward.
        row(activity, 2).findViewById(option == 0 ? R.id.read_select_button21 : R.id.read_select_button22).performClick();
    }

    private static View popup(android.widget.PopupWindow popup) {
        return popup.getContentView();
    }

    private static void clickInLatestDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void waitFor(BooleanSupplier condition) {
        StandIn.waitFor(() -> {
            // Each poll first runs 100 ms of main-looper time, so posted callbacks and delayed
            // reader steps move on between checks of the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void readShowsPassagesChapterHeaderAndFirstChoice() {
        login("13900000001");
        ReadStoryActivity activity = open();

        // Three items are expected: the two passages of chapter 0 and the choice, because the mode
        // set at log-in shows everything up to the first choice.
        assertEquals(3, activity.bookItems.size());
        View first = row(activity, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.read_select_content_current_top).getVisibility());
        // The header counts chapters from 1, although this item's chapter index is 0.
        assertEquals("第1章", text(first, R.id.read_select_content_current_text_top));
        assertEquals("雨下了一整夜", text(first, R.id.read_select_content_before_bottom));
        View options = row(activity, 2);
        assertEquals("去码头", text(options, R.id.read_select_button21));
        assertEquals("回书店", text(options, R.id.read_select_button22));
    }

    @Test
    public void choosingShowsTheBranchAndCountsTheRead() throws Exception {
        Account account = login("13900000002");
        Map<Long, Long> counts = new ConcurrentHashMap<Long, Long>();
        counts.put(1002L, 4L);
        account.data.put("reader.readnum", counts);
        ReadStoryActivity activity = open();
        waitFor(() -> BookReadCountManager.getInstance().getCount(account.account, 1002) == 4);

        // Option 1 is item 4. Its action 4 leads to item 6, the bookshop passage of chapter 1,
        // which is appended as row 3.
        choose(activity, 1);
        waitFor(() -> "书店里很安静".equals(activity.bookItems.get(3).context));

        assertEquals(1, activity.bookItems.get(2).option);
        assertEquals("第2章", text(row(activity, 3), R.id.read_select_content_current_text_top));
        // the chosen option's item (4, a "next" item never shown on its own) is marked read in the record
        String flags = DbUtil.getRecord(account.account, 1002, activity.bookManager.branchVersion, 0).read_flag;
        // The first long in the JSON array holds one bit per item index, so item 4 is bit 4, which
        // has the value 16.
        assertEquals(1L << 4, new JSONArray(flags).getLong(0) & (1L << 4));
        // Finishing the choice raises the server's count from 4 to 5, and the local manager
        // follows it.
        waitFor(() -> counts.get(1002L) == 5);
        assertEquals(5, BookReadCountManager.getInstance().getCount(account.account, 1002));
    }

    @Test
    public void withoutABookIdTheReaderShowsTheErrorAndCloses() {
        // Only an empty book_id is given and no log-in is made, so the reader halts before any
        // book is loaded.
        ActivityController<ReadStoryActivity> reader = Robolectric.buildActivity(ReadStoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadStoryActivity.class).putExtra("book_id", "")).setup();
        waitFor(reader.get()::isFinishing);

        assertEquals("获取BOOK ID失败", ShadowToast.getTextOfLatestToast());
        reader.pause().stop().destroy();
    }

    @Test
    public void jumpingBackToAChoiceTakesATicket() {
        Account account = login("13900000003");
        // The account gets one ticket, which the jump back should spend.
        account.throughcard = 1;
        ReadStoryActivity activity = open();
        choose(activity, 0);
        waitFor(() -> activity.bookItems.size() > 4);

        // Tapping the answered choice a second time asks to jump back to it, which opens
        // ticketPopup to confirm spending a ticket.
        choose(activity, 0);
        popup(activity.ticketPopup).findViewById(R.id.read_pop_confirm).performClick();
        // Back at the choice, the items after it are dropped, leaving 3, and an option of -1 marks
        // the choice as unanswered again.
        waitFor(() -> last(activity).showState == 2 && last(activity).option == -1 && activity.bookItems.size() == 3);

        assertEquals(0, account.throughcard);
        assertEquals(0, MyApplication.getInstance().userInfo.throughcard);
    }

    @Test
    public void withoutTicketsRestartOpensTheTicketShop() {
        Account account = login("13900000004");
        ReadStoryActivity activity = open();

        // With no tickets since log-in, restart shows buyPopup instead of spending one, and its
        // confirm button sends the user to the ticket shop.
        activity.findViewById(R.id.read_restart).performClick();
        popup(activity.buyPopup).findViewById(R.id.read_pop_confirm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("OPEN_BY_TICKETS", 0));
        assertEquals(0, account.throughcard);
    }

    @Test
    public void readingModeAndSpeedAreSavedAndSoundToggles() {
        Account account = login("13900000005");
        ReadStoryActivity activity = open();

        // The second speed button switches to mode 1 with a 2500 ms step and saves the setting.
        // The account's word becomes exactly bit 19, replacing the bit 23 set at log-in.
        activity.findViewById(R.id.read_speed2).performClick();
        waitFor(() -> account.setting == 1L << 19);
        assertEquals(1, activity.bookManager.mode);
        assertEquals(2500, com.adapter.BookItemNewStyleAdapter2.interval);

        // The sound toggle is checked only locally: both the manager and the stored preference
        // turn off.
        activity.findViewById(R.id.read_sound_button).performClick();
        assertFalse(activity.bookManager.soundOn);
        assertFalse(BookUtil.isSoundOn());
    }

    @Test
    public void offlineTheDefaultModeShowsAllUpToTheChoice() {
        // The package type is switched and no log-in is made, so the reader runs on the values
        // stored through BookUtil: mode 1 and an interval of 500.
        Constant.packageType = Constant.PackageType.SHOUMU;
        load();
        BookUtil.setReadMode(1);
        BookUtil.setAutoInterval(500);
        ReadStoryActivity activity = Robolectric.buildActivity(ReadStoryActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ReadStoryActivity.class).putExtra("book_id", "1002")).setup().get();

        // The default-mode button sets mode 2 and stores it. Choosing a speed afterwards returns
        // to mode 1, while the stored interval of 500 stays unchanged.
        activity.findViewById(R.id.read_default_mode).performClick();
        assertEquals(2, activity.bookManager.mode);
        assertEquals(2, BookUtil.getReadMode());
        activity.findViewById(R.id.read_speed5).performClick();
        assertEquals(1, BookUtil.getReadMode());
        assertEquals(500, BookUtil.getAutoInterval());
    }

    @Test
    public void progressIsUploadedAndFetchedOnAnotherDevice() {
        Account account = login("13900000006");
        account.throughcard = 1;
        ReadStoryActivity activity = open();
        // Option 0 is taken, then a ticket pays for the jump back, then option 1 is taken. The
        // record checked below is the one for branch 1, which is reached after the jump.
        choose(activity, 0);
        waitFor(() -> activity.bookItems.size() > 4);
        choose(activity, 0);
        popup(activity.ticketPopup).findViewById(R.id.read_pop_confirm).performClick();
        waitFor(() -> activity.bookItems.size() == 3 && last(activity).option == -1);
        choose(activity, 1);
        // the upload's answer (8585) stamps the local record of branch 1 with the server's time, in seconds
        waitFor(() -> {
            BookRecord record = DbUtil.getRecord(account.account, 1002, 1, 0);
            // A current of 7 is item 7, the first item of chapter 2, reached through action 6
            // after the bookshop passage. A lasttime below 100000000000 is a count of seconds,
            // since a millisecond clock reading would be far larger.
            return record.current == 7 && record.lasttime < 100000000000L;
        });
        // The first reader is torn down, so only the second one is alive when the log-in event is
        // posted below.
        controller.pause().stop().destroy();

        // another device: no local record, and its connection logs in only once the book is open
        MyApplication.getInstance().connection.close();
        // Clearing both tables leaves no local progress, so anything the second reader restores
        // must come from the server.
        DbUtil.getDb().delete("book_record", null, null);
        DbUtil.getDb().delete("book_version", null, null);
        ReadStoryActivity again = open();
        socketLogin(account);
        // This event is posted as the app's log-in would post it, and it prompts the open reader
        // to fetch its progress now that the connection is up.
        EventBus.getDefault().post(new LoginMsgBean(1));
        // The restored state has option 1 taken at the choice and the reader stopped at the locked
        // chapter, which is showState 3.
        waitFor(() -> last(again).showState == 3 && "书店里很安静".equals(again.bookItems.get(3).context));
        assertEquals(1, again.bookItems.get(2).option);
    }

    @Test
    public void pastTheFreeChaptersBuyingUnlocksOnlyWithCoins() {
        Account account = login("13900000007");
        ReadStoryActivity activity = open();
        // Option 0 leads through item 5 into chapter 2, which is past the free chapters, so
        // reading stops on a locked row.
        choose(activity, 0);
        waitFor(() -> last(activity).showState == 3);

        // The last row's button opens buyBookPopup. With no coins, its action opens
        // BuyCoinActivity instead of buying.
        row(activity, activity.bookItems.size() - 1).findViewById(R.id.btn_user_restart_chapter).performClick();
        assertFalse(activity.isPopupDismissed());
        popup(activity.buyBookPopup).findViewById(R.id.read_pop_action).performClick();
        assertEquals(BuyCoinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        account.money = 60;
        MyApplication.getInstance().userInfo.money = 60;
        row(activity, activity.bookItems.size() - 1).findViewById(R.id.btn_user_restart_chapter).performClick();
        popup(activity.buyBookPopup).findViewById(R.id.read_pop_action).performClick();
        // The price of 50 taken from 60 coins leaves 10. Once isBought is set, the same button
        // continues into chapter 2 and reaches showState 4.
        waitFor(() -> activity.isBought == 1);
        assertEquals(10, account.money);
        row(activity, activity.bookItems.size() - 1).findViewById(R.id.btn_user_restart_chapter).performClick();
        waitFor(() -> last(activity).showState == 4);
        assertTrue(activity.bookItems.stream().anyMatch(item -> "他上了船".equals(item.context)));
    }

    @Test
    public void theServerRefusingThePurchaseKeepsTheBookLocked() {
        Account account = login("13900000010");
        MyApplication.getInstance().userInfo.money = 60; // the app's balance is out of date: the account has none
        ReadStoryActivity activity = open();
        choose(activity, 0);
        waitFor(() -> last(activity).showState == 3);

        row(activity, activity.bookItems.size() - 1).findViewById(R.id.btn_user_restart_chapter).performClick();
        popup(activity.buyBookPopup).findViewById(R.id.read_pop_action).performClick();
        waitFor(() -> MyApplication.getInstance().getErrorMessage(20070).equals(ShadowToast.getTextOfLatestToast()));

        account.money = 60;
        BookPreRead.getInstance().bookPrice.priceId = 8; // an offer that has ended
        popup(activity.buyBookPopup).findViewById(R.id.read_pop_action).performClick();
        // Now that the account has coins, offer 8 is refused instead, with its own toast.
        waitFor(() -> "活动已过期".equals(ShadowToast.getTextOfLatestToast()));

        // Neither refusal takes coins or marks the book as bought, and the locked row's button
        // leaves reading stopped at showState 3.
        assertEquals(0, activity.isBought);
        assertEquals(60, account.money);
        row(activity, activity.bookItems.size() - 1).findViewById(R.id.btn_user_restart_chapter).performClick();
        assertEquals(3, last(activity).showState);
    }

    @Test
    public void chapterListTotalsTheTickedChapters() {
        login("13900000008");
        ReaderCommands.of(standIn.server()).putChapters(1002, Arrays.asList(new ReaderCommands.Chapter(101, "雨夜", 0),
                new ReaderCommands.Chapter(102, "码头", 20), new ReaderCommands.Chapter(103, "结局", 30)));
        ReadStoryActivity activity = open();

        activity.findViewById(R.id.read_pay).performClick();
        waitFor(() -> activity.bookManager.chapterList.size() == 3);
        android.widget.ListView list = popup(activity.bookPopup).findViewById(R.id.buy_chapter_list);
        // A chapter priced 0 shows no tick box.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.check_layout).getVisibility());
        list.getAdapter().getView(1, null, list).findViewById(R.id.buy_select_status).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.buy_select_status).performClick();

        // Ticking the chapters priced 20 and 30 gives a total of 50.
        assertEquals("50", ((TextView) popup(activity.bookPopup).findViewById(R.id.buy_chapter_total)).getText().toString());
    }

    @Test
    public void singleBookJumpSpendsTheTicketKeptOnTheDevice() {
        // With this package type and tag, the jump is paid from the ticket MiInfoManager holds for
        // BOOK_ID, with no account logged in. The tag is static, so the finally block puts it back
        // for other tests.
        Constant.packageType = Constant.PackageType.SHOUMU;
        String tag = Constant.testTag;
        Constant.testTag = "h_mi";
        try {
            MiInfoManager.getInstance().setTicket(BookInfoConstant.BOOK_ID, 1);
            load();
            // BookPreRead is given BOOK_ID, the id under which the device ticket was stored.
            BookPreRead.getInstance().bookDetail.bookId = BookInfoConstant.BOOK_ID;
            ReadStoryActivity activity = Robolectric.buildActivity(ReadStoryActivity.class, intent()).setup().get();
            waitFor(() -> last(activity).showState == 2);
            choose(activity, 0);
            waitFor(() -> activity.bookItems.size() > 4);

            choose(activity, 0);
            popup(activity.ticketPopup).findViewById(R.id.read_pop_confirm).performClick();

            // The app's ticket count reads 0, and the device's count for BOOK_ID drops from 1 to
            // 0.
            assertEquals(0, MyApplication.getInstance().userInfo.throughcard);
            assertEquals(0, MiInfoManager.getInstance().getTicket(BookInfoConstant.BOOK_ID));
        } finally {
            Constant.testTag = tag;
        }
    }

    @Test
    public void flowersShelfAndShare() {
        Account account = login("13900000009");
        // Ten flowers are set on both the account and the cached user info, so sending 3 should
        // leave 7 on each.
        account.flowers = 10;
        MyApplication.getInstance().userInfo.flowers = 10;
        ReadStoryActivity activity = open();

        activity.findViewById(R.id.read_flower).performClick();
        activity.flowerInput.setText("3");
        popup(activity.flowerPopup).findViewById(R.id.read_flower_send).performClick();
        waitFor(() -> MyApplication.getInstance().userInfo.flowers == 7);
        assertEquals(7, account.flowers);

        // Sharing to friends rewards the account with coins, which the test expects to reach 100.
        activity.findViewById(R.id.read_share).performClick();
        clickInLatestDialog(R.id.share_friend);
        waitFor(() -> account.money == 100);

        // Back asks whether to shelve the book. The positive button adds 1002 to the shelf, shows
        // the success toast and closes the reader.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickInLatestDialog(R.id.btn_pos);
        waitFor(activity::isFinishing);
        assertTrue(BookShelfManager.getInstance().isInShelf(account.account, 1002, 1));
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
    }
}
