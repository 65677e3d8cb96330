/*
 * Tests the book details screen against the StandIn server. It covers loading price and detail,
 * the read state, error/retry and pull-to-refresh of the web view, adding to the shelf online and
 * as a guest, subscribing with enough or too few coins, sending flowers, liking, and sharing to
 * WeChat with the share reward. Each test signs in its own account so server balances and sets
 * don't collide. Screens are opened with BookTestSupport.detailsIntent, and runUntil waits because
 * server calls complete asynchronously. BookPreRead and the book tables are process-wide, so the
 * @Before hook clears them first.
 */
package com.activity.bookInfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.shop.BuyFlowerActivity;
import com.app.MyApplication;

import com.book.BookPreRead;
import com.db.BookShelfManager;
import com.standin.server.Account;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.utils.DbUtil;
import com.zenranex.shucheng.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import testsupport.StandIn;

import static com.activity.bookInfo.BookTestSupport.detailsIntent;
import static testsupport.StandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDescActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void forgetOtherTestsBooks() {
        BookTestSupport.forgetBooks();
    }

    private TextView text(BookDescActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void detailsPageLoadsPriceDetailAndReadState() {
        Account account = standIn.login("13800000001");
        ActivityController<BookDescActivity> controller = Robolectric.buildActivity(BookDescActivity.class,
                detailsIntent("1002", "雾中小岛")).setup();
        BookDescActivity activity = controller.get();
        // The web view loads the intent's book_details URL, so the requested book id shows up in
        // its last loaded URL.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("/bookdetails?id=1002"));
        // The detail and the price are filled by separate requests, so the test waits for both ids
        // before asserting on either.
        runUntil(() -> BookPreRead.getInstance().bookDetail.bookId == 1002 && BookPreRead.getInstance().bookPrice.bookId == 1002);
        assertEquals(50, BookPreRead.getInstance().bookPrice.price);
        assertEquals("北屿", BookPreRead.getInstance().bookDetail.nickName);
        assertEquals("开始阅读", text(activity, R.id.book_read).getText().toString());
        assertEquals("加入书架", text(activity, R.id.book_shelf_add).getText().toString());
        assertEquals("订阅", text(activity, R.id.book_subscribe).getText().toString());

        // A read record for this account and book, followed by pause and resume, shows that the
        // read label is recomputed on resume from the local database.
        DbUtil.initRecord(account.account, 1002, 0, 0);
        controller.pause().resume();
        assertEquals("继续阅读", text(activity, R.id.book_read).getText().toString());

        String page = shadowOf(activity.webView).getLastLoadedUrl();
        // An error reported for the page's own URL switches the error layout on.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "", page);
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        // Blanking the web view first lets the next assertion prove that retry reloads the saved
        // page URL.
        activity.webView.loadUrl("about:blank");
        activity.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());

        // Blanked again so the pull-to-refresh reload is visible; the reload happens
        // asynchronously, hence runUntil.
        activity.webView.loadUrl("about:blank");
        ((PtrFrameLayout) activity.findViewById(R.id.ptr_webview)).autoRefresh();
        runUntil(() -> page.equals(shadowOf(activity.webView).getLastLoadedUrl()));
    }

    /**
     * Opens the details screen and returns only once the price for that id has arrived, so the
     * buttons and popups reflect this book.
     */
    private BookDescActivity open(String bookId) {
        BookDescActivity activity = Robolectric.buildActivity(BookDescActivity.class, detailsIntent(bookId, "")).setup().get();
        runUntil(() -> BookPreRead.getInstance().bookPrice.bookId == Long.parseLong(bookId));
        return activity;
    }

    @Test
    public void addToShelfLoggedInCollectsOnServerElseLocally() {
        Account account = standIn.login("13800000002");
        BookDescActivity activity = open("1001");
        // Signed in, the add goes to the server: the label changes only after the server answers,
        // and then both the server's book.shelf set and the local shelf table hold the book.
        activity.findViewById(R.id.book_collects_layout).performClick();
        runUntil(() -> "已在书架".equals(text(activity, R.id.book_shelf_add).getText().toString()));
        assertTrue(((Set<?>) account.data.get("book.shelf")).contains(1001L));
        assertEquals(1001, BookShelfManager.getInstance().getBooks(account.account, 1).get(0).getBook_id());

        // After the user data is cleared, the same tap changes the label at once with no server
        // round trip, and the book is kept in the local shelf.
        MyApplication.getInstance().clearUserData();
        BookDescActivity guest = open("1002");
        assertEquals("加入书架", text(guest, R.id.book_shelf_add).getText().toString());
        guest.findViewById(R.id.book_collects_layout).performClick();
        assertEquals("已在书架", text(guest, R.id.book_shelf_add).getText().toString());
        assertEquals(1002, BookShelfManager.getInstance().getBooks("", 0).get(0).getBook_id());
    }

    @Test
    public void subscribeShowsPriceAndBuysWithTheAccountsCoins() {
        Account account = standIn.login("13800000003");
        // Sets the balance on the server account, then waits until userInfo reports 120, so the
        // popup shows the refreshed balance.
        account.money = 120;
        BookDescActivity activity = open("1002");
        runUntil(() -> MyApplication.getInstance().userInfo.getMoney() == 120);
        activity.findViewById(R.id.book_subscribe_layout).performClick();
        View popup = activity.buyPopup.getContentView();
        // Book 1002 costs 50 against an original 80, so the popup shows the discount label and the
        // 120 balance.
        assertEquals("50", ((TextView) popup.findViewById(R.id.book_price)).getText().toString());
        assertEquals("80", ((TextView) popup.findViewById(R.id.original_price)).getText().toString());
        assertEquals("限时折扣", ((TextView) popup.findViewById(R.id.buy_book_price)).getText().toString());
        assertEquals("120", ((TextView) popup.findViewById(R.id.buy_balance)).getText().toString());
        assertEquals("订阅", ((TextView) popup.findViewById(R.id.buy_book_button)).getText().toString());
        popup.findViewById(R.id.buy_book_button).performClick();
        runUntil(() -> "已订阅".equals(text(activity, R.id.book_subscribe).getText().toString()));
        // The purchase takes 120 - 50 = 70 on both the server and the app's copy, and isBuy
        // becomes 1.
        assertEquals(70, account.money);
        assertEquals(70, MyApplication.getInstance().userInfo.getMoney());
        assertEquals(1, BookPreRead.getInstance().bookPrice.isBuy);
    }

    @Test
    public void subscribeWithTooFewCoinsOffersRechargeAndLoggedOutOpensRegister() {
        Account account = standIn.login("13800000004");
        account.money = 20;
        BookDescActivity activity = open("1002");
        runUntil(() -> MyApplication.getInstance().userInfo.getMoney() == 20);
        activity.findViewById(R.id.book_subscribe_layout).performClick();
        View button = activity.buyPopup.getContentView().findViewById(R.id.buy_book_button);
        // 20 coins is below the price of 50, so the button becomes a recharge link that opens
        // BuyCoinActivity and charges nothing.
        assertEquals("余额不足，去充值", ((TextView) button).getText().toString());
        button.performClick();
        assertEquals("com.activity.shop.BuyCoinActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, account.money);

        // the app still thinks the coins are there: the server's own balance check refuses (20070)
        MyApplication.getInstance().userInfo.setMoney(120);
        // Reopening the popup with the raised local balance makes the button a real purchase
        // request; the refusal leaves isBuy at 0, the label unchanged and the server's coins
        // untouched.
        activity.findViewById(R.id.book_subscribe_layout).performClick();
        activity.buyPopup.getContentView().findViewById(R.id.buy_book_button).performClick();
        runUntil(() -> "购书金钱不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, BookPreRead.getInstance().bookPrice.isBuy);
        assertEquals("订阅", text(activity, R.id.book_subscribe).getText().toString());
        assertEquals(20, account.money);

        // Logged out, subscribing sends the user to registration instead of opening the buy popup.
        MyApplication.getInstance().clearUserData();
        activity.findViewById(R.id.book_subscribe_layout).performClick();
        assertEquals("com.activity.register.RegisterActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendFlowersSpendsTheAccountsFlowersElseOpensBuyFlower() {
        Account account = standIn.login("13800000005");
        // With 5 flowers, sending 3 leaves 2; asking for 4 then exceeds the rest, so
        // BuyFlowerActivity opens with OPEN_BY_TIPS set to 1 and no flowers are taken.
        account.flowers = 5;
        BookDescActivity activity = open("1001");
        // The page's gotoTip call opens sharePopup, whose message field takes the number of
        // flowers to send.
        activity.webView.dispatchFromPage("gotoTip", "{\"bookid\":\"1001\"}", data -> { });
        ((EditText) activity.sharePopup.getContentView().findViewById(R.id.message_editText)).setText("3");
        activity.sharePopup.getContentView().findViewById(R.id.buy_flower).performClick();
        // animOverlay being set marks a completed send, after which the server count is checked.
        runUntil(() -> activity.animOverlay != null);
        assertEquals(2, account.flowers);

        activity.webView.dispatchFromPage("gotoTip", "{\"bookid\":\"1001\"}", data -> { });
        ((EditText) activity.sharePopup.getContentView().findViewById(R.id.message_editText)).setText("4");
        activity.sharePopup.getContentView().findViewById(R.id.buy_flower).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyFlowerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("OPEN_BY_TIPS", 0));
        assertEquals(2, account.flowers);
    }

    @Test
    public void likeSendsLoveThenRefreshesThePage() {
        Account account = standIn.login("13800000006");
        BookDescActivity activity = open("1001");
        // Liking adds the book to the server's book.liked set and then reloads the page with a URL
        // containing RefreshLike.
        activity.webView.dispatchFromPage("gotoBookLove", "{\"bookid\":\"1001\"}", data -> { });
        runUntil(() -> shadowOf(activity.webView).getLastLoadedUrl().contains("RefreshLike"));
        assertTrue(((Set<?>) account.data.get("book.liked")).contains(1001L));
    }

    @Test
    public void shareToWeChatFriendAndShareRewardFromTheBuyPopup() {
        Account account = standIn.login("13800000007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMine).performClick(); // the profile refreshes the balance for the book screen
        BookDescActivity activity = open("1002");
        // Installed before any share tap so that every request handed to WeChat is recorded in
        // order.
        List<BaseReq> sent = keepWhatIsSentToWeChat();
        activity.findViewById(R.id.share_layout).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_friend).performClick();
        // The friend share goes out through WXEntryActivity, started from the application context,
        // and the book id is kept in preferences under SHARE_BOOK_ID.
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(wechat.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
        assertEquals(1002, MyApplication.getInstance().preferences.getInt("SHARE_BOOK_ID", 0));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The shared link points at the server's h5 detail page for this book.
        assertEquals("http://127.0.0.1:" + standIn.server().httpPort() + "/book/h5/detail?id=1002",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Sharing to a friend earns nothing, so the balance stays at 0.
        assertEquals(0, account.money);

        activity.findViewById(R.id.book_subscribe_layout).performClick();
        // The share reward shares to the timeline, and each reward adds 100 coins, seen in the
        // popup balance and in the profile's coin label.
        activity.buyPopup.getContentView().findViewById(R.id.share_reward_layout).performClick();
        TextView balance = (TextView) activity.buyPopup.getContentView().findViewById(R.id.buy_balance);
        runUntil(() -> "100".equals(balance.getText().toString())); // the profile's refresh, then the book screen's event 19
        assertTrue(((TextView) main.findViewById(R.id.tv_coin)).getText().toString().contains("(100)"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        assertEquals(1, BookPreRead.getInstance().bookDetail.shared);
        // Three more taps: the server pays two more rewards up to 300 and then refuses with the
        // maximum-count toast, so at most three rewards are paid.
        for (int i = 0; i < 3; i++) {
            activity.buyPopup.getContentView().findViewById(R.id.share_reward_layout).performClick();
        }
        runUntil(() -> "您已经超过分享赠送最大次数".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300, account.money);
    }

    /** The requests the app hands to WeChat, in order (each still goes on to the WeChat stand-in). */
    private static List<BaseReq> keepWhatIsSentToWeChat() {
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI wechat = MyApplication.getInstance().wxApi;
        // Wraps the existing wxApi rather than replacing its behaviour, so every call still
        // reaches the previous object while sendReq also records the request.
        MyApplication.getInstance().wxApi = new IWXAPI() {
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return wechat.sendReq(req);
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return wechat.handleIntent(intent, handler);
            }

            public boolean isWXAppInstalled() {
                return wechat.isWXAppInstalled();
            }

            public int getWXAppSupportAPI() {
                return wechat.getWXAppSupportAPI();
            }
        };
        return sent;
    }
}
