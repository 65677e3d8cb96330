/*
 * Checks the recharge history against orders placed directly into the server's per-account list.
 * order builds one ShopCommands.Order whose trade number is "T" plus its time, so each time gives
 * a distinct number. The screen is expected to list the newest order first and to map each state
 * to its own label. A pull reloads the whole list rather than appending to it.
 */
package com.activity.shop;

import android.view.View;
import android.widget.TextView;

import com.standin.server.Account;
import com.standin.server.ShopCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RechargeRecordActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static void order(Account account, long time, int state, long coins) {
        ShopCommands.Order o = new ShopCommands.Order();
        o.tradeNo = "T" + time;
        o.time = time;
        o.state = state;
        o.coins = coins;
        ShopCommands.orders(account).add(o);
    }

    @Test
    public void listsTheAccountsOrdersNewestFirst() {
        Account account = ShopLogin.login(standIn, "13800000012", 0);
        order(account, 1700000000L, 1, 5000);
        // This order is placed 3600 seconds after the first, so it must come first on screen.
        order(account, 1700003600L, 2, 1000);
        RechargeRecordActivity screen = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        StandIn.waitFor(() -> screen.rechargeItems.size() == 2);

        View newest = screen.rechargeListView.getAdapter().getView(0, null, screen.rechargeListView);
        assertEquals("1000 馒头币", ((TextView) newest.findViewById(R.id.item_amount_text)).getText().toString());
        // State 2 shows as the cancelled label; state 1, below, shows as the success one.
        assertEquals("充值取消", ((TextView) newest.findViewById(R.id.item_title_text)).getText().toString());
        View oldest = screen.rechargeListView.getAdapter().getView(1, null, screen.rechargeListView);
        assertEquals("充值成功", ((TextView) oldest.findViewById(R.id.item_title_text)).getText().toString());

        // a pull loads the list again, with the order made since
        order(account, 1700007200L, 0, 2000);
        ShopLogin.pull((PtrFrameLayout) screen.findViewById(R.id.rotate_header_list_view_frame));
        StandIn.waitFor(() -> screen.rechargeItems.size() == 3);
        // The order added at 1700007200, two hours after the first, is now at the top with its
        // 2000 coins.
        assertEquals(2000, screen.rechargeItems.get(0).amount);
        assertEquals(3 + 1, screen.rechargeListView.getAdapter().getCount()); // three rows and the footer
    }
}
