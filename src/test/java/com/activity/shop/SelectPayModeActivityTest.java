/*
 * Runs the payment-mode screen from a click through to an order on the server, with PayTask's
 * outcome set per test and reset to unpaid after each. open passes the same extras BuyCoinActivity
 * sends when 60 is typed: 6000 coins, 57.0 money and offer 1. After the click the test polls the
 * server's order list. It then either confirms the order through notifyPaid or lets the unpaid
 * outcome cancel it. Coins must reach both the server account and the app's userInfo in the paid
 * case only.
 */
package com.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.app.MyApplication;
import com.standin.server.Account;
import com.standin.server.ShopCommands;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SelectPayModeActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    private SelectPayModeActivity open() {
        Bundle bundle = new Bundle();
        bundle.putInt("coin", 6000);
        bundle.putFloat("money", 57f);
        bundle.putInt("OPEN_BY_COIN", 0);
        bundle.putLong("activityId", 1L);
        return Robolectric.buildActivity(SelectPayModeActivity.class, new Intent().putExtras(bundle)).setup().get();
    }

    /**
     * Polls every 10 ms, for up to 10 seconds, for the click's order to appear. On timeout it
     * returns quietly, and the get(0) that follows fails instead.
     */
    private static void waitForOrder(Account account) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ShopCommands.orders(account).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void paidOrderCreditsItsCoins() throws Exception {
        Account account = ShopLogin.login(standIn, "13800000002", 100);
        SelectPayModeActivity screen = open();
        PayTask.setPaid(true);
        screen.payButton.performClick();
        waitForOrder(account);
        // The order's own trade number is used, so the server confirms exactly this order.
        ShopCommands.notifyPaid(standIn.server(), ShopCommands.orders(account).get(0).tradeNo);

        StandIn.runUntil(() -> screen.animContainer.getChildCount() > 1);
        // 100 coins at login plus the 6000 bought gives 6100.
        assertEquals(6100, MyApplication.getInstance().userInfo.money);
        assertEquals(6100, account.money);
    }

    @Test
    public void cancelledPaymentCancelsTheOrderAndCreditsNothing() throws Exception {
        Account account = ShopLogin.login(standIn, "13800000003", 100);
        // The app's cached balance is set too, so the last check compares against a known 100.
        MyApplication.getInstance().userInfo.money = 100;
        SelectPayModeActivity screen = open();
        screen.payButton.performClick();
        waitForOrder(account);
        // With PayTask left unpaid, the order is expected to move to state 2.
        StandIn.waitFor(() -> ShopCommands.orders(account).get(0).state == 2);

        // a paid answer for the cancelled order is refused, and 8982 still reports it unpaid
        assertEquals(false, ShopCommands.notifyPaid(standIn.server(), ShopCommands.orders(account).get(0).tradeNo));
        screen.requestOrderCheck(ShopCommands.orders(account).get(0).tradeNo);
        StandIn.runUntil(() -> "充值处理中，请稍后在充值记录中查看".equals(ShadowToast.getTextOfLatestToast()));
        // The animation container keeps its single child, so no credit animation was added.
        assertEquals(1, screen.animContainer.getChildCount());
        assertEquals(100, account.money);
        assertEquals(100, MyApplication.getInstance().userInfo.money);
    }
}
