/*
 * Follows flowers from a reader to a book's author across four screens. The reader is logged in
 * with 8 flowers on both the server account and the app's userInfo, and sends them from the book's
 * details page; the test waits until the app's count reaches 0. It then logs in as the owner
 * through LoginActivity, which changes the app's Account preference. Only after that does it open
 * MyEarningsActivity and the profile tab, and both show figures for the owner.
 */
package com.activity.shop;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.bookInfo.BookDescActivity;
import com.activity.bookInfo.BookTestSupport;
import com.activity.login.LoginActivity;
import com.app.MyApplication;
import com.quarevex.MyFragment;
import com.quarevex.NewRankingFragmentTest;
import com.standin.server.Account;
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
public class MyEarningsActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void flowersSentToABookAreItsAuthorsEarnings() {
        MyApplication app = MyApplication.getInstance();
        Account reader = ShopLogin.login(standIn, "13800000010", 0);
        reader.flowers = 8;
        // The app's cached count is set as well as the server's, since the wait below watches the
        // cached one.
        app.userInfo.flowers = 8;
        BookDescActivity book = Robolectric.buildActivity(BookDescActivity.class,
                BookTestSupport.detailsIntent("1001", "雨夜来信")).setup().get();
        book.sendFlowers(8); // what the tip popup's send does: 8520
        StandIn.runUntil(() -> app.userInfo.flowers == 0);

        // the book's owner (20001) logs in with its phone and password
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_num_et)).setText("13900020001");
        ((TextView) login.findViewById(R.id.login_pwd_et)).setText("author1");
        login.findViewById(R.id.login_btn).performClick();
        // The switch of account is complete once the Account preference holds the owner's id, and
        // the earnings screen is opened only after that.
        StandIn.waitFor(() -> "20001".equals(app.preferences.getString("Account", "")));
        MyEarningsActivity screen = Robolectric.buildActivity(MyEarningsActivity.class).setup().get();
        StandIn.waitFor(() -> screen.earningsItems.size() == 1);

        ListView list = screen.findViewById(R.id.lv_item_lists);
        View row = list.getAdapter().getView(0, null, list);
        // One row: the eight flowers as +8, the book name in title marks, and the reader's account
        // recorded as the sender.
        assertEquals("+8", ((TextView) row.findViewById(R.id.item_amount_text)).getText().toString());
        assertEquals("《雨夜来信 》", ((TextView) row.findViewById(R.id.item_title_text)).getText().toString());
        assertEquals(reader.account, screen.earningsItems.get(0).userId);

        // the profile's figures: the income the earnings sum to, the works the author owns
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMine).performClick();
        // Idling the main looper lets the tab switch's fragment work run before the page is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View profile = NewRankingFragmentTest.page(main, MyFragment.class).getView();
        // The income of 8 is the sum of the single earning listed above.
        StandIn.waitFor(() -> "我的收入(8)".equals(((TextView) profile.findViewById(R.id.tv_income)).getText().toString()));
        assertEquals("我的作品(1)", ((TextView) profile.findViewById(R.id.tv_works)).getText().toString());
    }
}
