/*
 * Checks the tipped-flowers history. A tip recorded on the server before the screen opens must
 * load as one row, and a pull for the next page finds nothing new and says so with a toast.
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
public class TicketConsumeActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listsTheFlowersTheAccountTipped() {
        Account account = ShopLogin.login(standIn, "13800000008", 0);
        // A null second argument is passed; only the book name and the count 5 appear in the row
        // below.
        ShopCommands.recordTip(account, null, "星河旧梦", 5);
        TicketConsumeActivity screen = Robolectric.buildActivity(TicketConsumeActivity.class).setup().get();
        StandIn.waitFor(() -> screen.consumeItems.size() == 1);

        ListView list = screen.findViewById(R.id.lv_item_lists);
        View row = list.getAdapter().getView(0, null, list);
        // Tips show as a negative flower count, and the title shows the book name in title marks.
        assertEquals("-5 鲜花", ((TextView) row.findViewById(R.id.item_amount_text)).getText().toString());
        assertEquals("《星河旧梦》", ((TextView) row.findViewById(R.id.item_title_text)).getText().toString());

        ShopLogin.pull((PtrFrameLayout) screen.findViewById(R.id.ticket_list_frame));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有新的消费记录", ShadowToast.getTextOfLatestToast());
    }
}
