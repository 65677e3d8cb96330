/*
 * Checks the withdrawal history in two cases. With nothing on record, a toast stands in for the
 * list. With one withdrawal placed in the server's per-account list before the screen opens, that
 * withdrawal must show as one row.
 */
package com.activity.shop;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.standin.server.Account;
import com.standin.server.ShopCommands;
import com.utils.DateUtils;
import com.zenranex.shucheng.R;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WithdrawRecordActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void anAccountThatWithdrewNothingSeesAnEmptyList() {
        ShopLogin.login(standIn, "13800000011", 0);
        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        // An empty history is signalled by a toast, so the test waits for the toast rather than
        // for a list size.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("暂无提现记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.withdrawItems.size());
    }

    @Test
    public void listsTheAccountsWithdrawals() {
        Account account = ShopLogin.login(standIn, "13800000014", 0);
        ShopCommands.Withdrawal withdrawal = new ShopCommands.Withdrawal();
        withdrawal.result = 1;
        withdrawal.amount = 300;
        withdrawal.time = 1700000000L;
        ShopCommands.withdrawals(account).add(withdrawal);
        WithdrawRecordActivity screen = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        StandIn.waitFor(() -> screen.withdrawItems.size() == 1);

        ListView list = screen.findViewById(R.id.lv_item_lists);
        View row = list.getAdapter().getView(0, null, list);
        // The amount shows with a plus sign, and the title shows the raw result value 1.
        assertEquals("+300", ((TextView) row.findViewById(R.id.item_amount_text)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.item_title_text)).getText().toString());
        // The server time is in seconds. The row must show it as 1700000000000 milliseconds
        // formatted by the app's DateUtils, and since both sides use the same formatter the check
        // holds in the runner's time zone.
        assertEquals(DateUtils.formatDateTime(new Date(1700000000000L)),
                ((TextView) row.findViewById(R.id.item_time_text)).getText().toString());
    }
}
