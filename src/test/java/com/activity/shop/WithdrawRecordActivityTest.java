package com.activity.shop;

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
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("暂无提现记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.withdrawItems.size());
    }
}
