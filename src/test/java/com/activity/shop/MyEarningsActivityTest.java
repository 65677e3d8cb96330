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

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyEarningsActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void listsTheTipsTheAccountsWorksGot() {
        Account author = ShopLogin.login(standIn, "13800000009", 0);
        Account reader = standIn.server().store().newAccount("13800000010");
        ShopCommands.recordTip(reader, author, "星河旧梦", 8);
        MyEarningsActivity screen = Robolectric.buildActivity(MyEarningsActivity.class).setup().get();
        StandIn.waitFor(() -> screen.earningsItems.size() == 1);

        ListView list = screen.findViewById(R.id.lv_item_lists);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+8", ((TextView) row.findViewById(R.id.item_amount_text)).getText().toString());
        assertEquals("《星河旧梦 》", ((TextView) row.findViewById(R.id.item_title_text)).getText().toString());
        assertEquals(reader.account, screen.earningsItems.get(0).userId);
    }
}
