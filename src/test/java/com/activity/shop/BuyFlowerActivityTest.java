/*
 * Checks the flower-buying screen's spend against the server account and against the EventBus
 * messages the screen posts. open registers an Events listener, starts the screen with the
 * OPEN_BY_TIPS flag, and waits for the offer id and the balance before returning, so each test
 * clicks on a loaded screen. One buy is expected to cost 1000 coins and to raise the account's
 * flowers from 0 to 11. The opening flag decides whether the posted type is 9 or 7, and whether
 * the screen closes after the buy.
 */
package com.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import com.bean.LoginMsgBean;
import com.standin.server.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BuyFlowerActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The events the screen posts to the others (by LoginMsgBean type). */
    public static class Events {
        /**
         * Collects each LoginMsgBean's type in arrival order, so a test can check both which
         * messages went out and that no others did.
         */
        final List<Integer> types = new ArrayList<Integer>();

        public void onEvent(LoginMsgBean msg) {
            types.add(msg.getMsgType());
        }
    }

    private final Events events = new Events();

    private BuyFlowerActivity open(int openByTips) {
        EventBus.getDefault().register(events);
        Bundle bundle = new Bundle();
        bundle.putInt("OPEN_BY_TIPS", openByTips);
        BuyFlowerActivity screen = Robolectric.buildActivity(BuyFlowerActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        StandIn.waitFor(() -> screen.activityId != 0 && screen.balanceText.getText().length() > 0);
        return screen;
    }

    @Test
    public void buyingFlowersSpendsCoinsAndShowsTheEffect() {
        Account account = ShopLogin.login(standIn, "13800000004", 1500);
        BuyFlowerActivity screen = open(0);
        assertEquals("消耗 1000 馒头币", screen.costText.getText().toString());
        assertEquals("+ 1", screen.rewardText.getText().toString());

        screen.buyButton.performClick();
        StandIn.waitFor(() -> "11".equals(screen.flowerCountText.getText().toString()));
        // 1500 less the 1000 cost leaves 500, both on screen and in the server's account.
        assertEquals("馒头币余额：500", screen.balanceText.getText().toString());
        assertEquals(500, account.money);
        // One is taken off the child count, so exactly one view beyond the container's first is
        // expected after one buy.
        assertEquals(1, screen.effectContainer.getChildCount() - 1);
        assertEquals(Arrays.asList(9), events.types);
    }

    @Test
    public void fromTheBookShortCoinsBuyNothingThenABuyTellsThePageAndCloses() {
        Account account = ShopLogin.login(standIn, "13800000005", 999);
        BuyFlowerActivity screen = open(1);
        screen.buyButton.performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        // With 999 of the 1000 coins needed, the buy is refused with this toast, and neither coins
        // nor flowers move.
        assertEquals("馒头币余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals(999, account.money);
        assertEquals(0, account.flowers);
        // The refused buy does not close the screen, which lets the second click below run on the
        // same screen.
        assertEquals(false, screen.isFinishing());

        // from the book's page: once the coins are there, the buy tells the page (7) and closes
        account.money = 1000;
        screen.buyButton.performClick();
        StandIn.waitFor(screen::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, account.flowers);
        // Only type 7 is in the list, so the refused click posted nothing.
        assertEquals(Arrays.asList(7), events.types);
    }
}
