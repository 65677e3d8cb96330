/*
 * Checks the coin-spending history screen against a spend recorded on the server before the screen
 * opens. The first load must hold exactly that one entry, and its row is rendered through the
 * list's own adapter. A pull then fetches the next page, which is empty, and the test expects a
 * toast rather than a cleared list.
 */
package com.activity.shop;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.standin.server.Account;
import com.standin.server.ShopCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CoinConsumeActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listsWhatTheAccountBoughtAndPullsTheNextPage() {
        Account account = ShopLogin.login(standIn, "13800000007", 0);
        ShopCommands.recordSpent(account, 1, 500, "穿越票", 11);
        CoinConsumeActivity screen = Robolectric.buildActivity(CoinConsumeActivity.class).setup().get();
        StandIn.waitFor(() -> screen.items.size() == 1);

        ListView list = screen.findViewById(R.id.coinconsume_lv);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the 500 as a negative coin amount, and below it the item name with its
        // count of 11.
        assertEquals("-500 馒头币", ((TextView) row.findViewById(R.id.consume)).getText().toString());
        assertEquals("穿越票 11 张", ((TextView) row.findViewById(R.id.consume_records)).getText().toString());

        // a pull asks for the next page, which is empty
        ShopLogin.pull((PtrFrameLayout) screen.findViewById(R.id.coinconsume_ptr_frame));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有新的消费记录", ShadowToast.getTextOfLatestToast());
        // The empty page adds nothing, and the one entry already loaded stays.
        assertEquals(1, screen.items.size());
    }
}
