/*
 * Drives the coin-buying screen through a typed amount and checks the intent it hands on to
 * SelectPayModeActivity. The account is logged in with 300 coins and the screen is opened with
 * OPEN_BY_COIN 0. The test waits until both the offer id and the balance have arrived from the
 * server before typing, so the typed amount meets a fully loaded screen.
 */
package com.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void typedAmountGoesToPaymentWithItsDiscountedPrice() {
        ShopLogin.login(standIn, "13800000001", 300);
        Bundle bundle = new Bundle();
        bundle.putInt("OPEN_BY_COIN", 0);
        BuyCoinActivity screen = Robolectric.buildActivity(BuyCoinActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        StandIn.waitFor(() -> screen.activityId != 0 && "300".equals(screen.balanceText.getText().toString()));

        // Focus is placed on the amount input before its text changes, as it would be while a user
        // types.
        shadowOf(screen).setCurrentFocus(screen.amountInput);
        ((EditText) screen.findViewById(R.id.coin_num_input)).setText("60");
        // The typed 60 shows as 6000 coins, a hundred per unit.
        assertEquals("6000馒头币", ((TextView) screen.findViewById(R.id.money_num)).getText().toString());
        screen.rechargeButton.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPayModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6000, next.getIntExtra("coin", 0));
        // 57.0 is 95 percent of 60. That discounted price travels as a float and is compared
        // within 0.001.
        assertEquals(57.0f, next.getFloatExtra("money", 0), 0.001f);
        assertEquals(1L, next.getLongExtra("activityId", 0));
    }
}
