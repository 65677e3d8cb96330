/*
 * Covers the ticket-buying screen's paths: coins spent on the server, an offer changed under the
 * open screen, and two channels chosen by Constant.packageType and Constant.testTag that take
 * other routes. The channel tests change static Constant fields and restore testTag in finally, so
 * a failing assertion cannot leave later tests on the wrong channel. open starts the screen with
 * OPEN_BY_TICKETS 0 and does not wait; each test waits for what it needs.
 */
package com.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import com.app.MyApplication;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.MiConstant;
import com.db.MiInfoManager;
import com.standin.server.Account;
import com.standin.server.ShopCommands;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private BuyTicketActivity open() {
        Bundle bundle = new Bundle();
        bundle.putInt("OPEN_BY_TICKETS", 0);
        return Robolectric.buildActivity(BuyTicketActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    @Test
    public void buyingTicketsSpendsCoins() {
        Account account = ShopLogin.login(standIn, "13800000006", 800);
        BuyTicketActivity screen = open();
        StandIn.waitFor(() -> screen.activityId != 0 && screen.balanceView.getText().length() > 0);
        assertEquals("消耗 500 馒头币", screen.costView.getText().toString());

        screen.buyButton.performClick();
        StandIn.waitFor(() -> "11".equals(screen.ticketBalanceView.getText().toString()));
        assertEquals("馒头币余额：300", screen.balanceView.getText().toString());
        // 800 less 500 leaves 300 coins. The ticket count 11 must reach both the server account
        // and the app's cached userInfo.
        assertEquals(11, account.throughcard);
        assertEquals(11, MyApplication.getInstance().userInfo.throughcard);
    }

    @Test
    public void aBuyUnderAnOfferThatEndedIsRefused() {
        Account account = ShopLogin.login(standIn, "13800000015", 800);
        BuyTicketActivity screen = open();
        StandIn.waitFor(() -> screen.activityId != 0);
        // The screen has already loaded its activityId, so replacing this config entry now makes
        // the buy go out under an id that no longer matches the server's offer. The array is saved
        // whole and put back in finally, keeping the shared static config intact for other tests.
        Object[] offer = ShopCommands.config.get("buy_activity_ticket");
        ShopCommands.putConfig("buy_activity_ticket", 4, (String) offer[1]);
        try {
            screen.buyButton.performClick();
            StandIn.waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
            // The refusal spends nothing: coins stay at 800 and no tickets are added.
            assertEquals(800, account.money);
            assertEquals(0, account.throughcard);
        } finally {
            ShopCommands.config.put("buy_activity_ticket", offer);
        }
    }

    @Test
    public void xiaomiChannelGrantsNothingWithoutItsSignIn() {
        String testTag = Constant.testTag;
        Constant.packageType = Constant.PackageType.SHOUMU;
        Constant.testTag = "h_mi";
        try {
            BuyTicketActivity screen = open();
            screen.quantityInput.setText("3");
            screen.buyButton.performClick();
            StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

            // Without a MiCommplatform sign-in the buy stops at the login-failure toast, and the
            // device's ticket store for BookInfoConstant.BOOK_ID stays at 0.
            assertEquals("登录失败,请稍后重试", ShadowToast.getTextOfLatestToast());
            assertEquals(0, MiInfoManager.getInstance().getTicket(BookInfoConstant.BOOK_ID));

            // signed in, a payment the SDK reports made adds the tickets on the device
            MiCommplatform.signIn(new MiAccountInfo(7L, "session-7"));
            MiCommplatform.setPayResult(0);
            // The quantity 3 typed before the failed attempt is still in the input, so the count
            // reached here is 3.
            screen.buyButton.performClick();
            StandIn.runUntil(() -> "3".equals(screen.ticketBalanceView.getText().toString()));
            assertEquals(3, MiInfoManager.getInstance().getTicket(BookInfoConstant.BOOK_ID));
            // The sign-in's session id is copied into MiConstant; the finally block clears it
            // again.
            assertEquals("session-7", MiConstant.sessionId);
        } finally {
            Constant.testTag = testTag;
            // Session, sign-in and pay result are reset so that MiCommplatform's static state does
            // not carry over into the next test.
            MiConstant.sessionId = "";
            MiCommplatform.signIn(null);
            MiCommplatform.setPayResult(-18004);
        }
    }

    @Test
    public void zhangYueChannelAsksTheServerForAnOrder() {
        String testTag = Constant.testTag;
        Constant.packageType = Constant.PackageType.SHOUMU;
        Constant.testTag = "h_zy";
        try {
            ShopLogin.login(standIn, "13800000013", 0);
            BuyTicketActivity screen = open();
            screen.buyButton.performClick();
            // The trade number the server returns for this channel begins with ZY. The test only
            // waits for it; no payment is carried out.
            StandIn.waitFor(() -> screen.tradeNo.startsWith("ZY"));
            // Ordering alone grants nothing, so the app's ticket count stays at 0.
            assertEquals(0, MyApplication.getInstance().userInfo.throughcard);
        } finally {
            Constant.testTag = testTag;
        }
    }
}
