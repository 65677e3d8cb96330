/*
 * Tests MyFragment, the profile tab, against an account held by the StandIn server. It covers
 * balances and nickname loaded from the server, the screen each row starts, the more-games entry,
 * purchase refresh events over EventBus, and the logged-out path to registration. openProfile
 * switches to the tab and finds the fragment through NewRankingFragmentTest.page, and text reads a
 * TextView under the fragment's root view. Constant.moreGameSrv is a static value shared by all
 * tests, so it is saved when each test instance is built and put back after each test.
 */
package com.quarevex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.advertisement.AdvertisementActivity;
import com.activity.bindphone.BindPhoneActivity;
import com.activity.personal.MyMessageActivity;
import com.activity.personal.MySettingActivity;
import com.activity.personal.MyWorksActivity;
import com.activity.personal.PersonalInfoActivity;
import com.activity.register.RegisterActivity;
import com.activity.shop.BuyCoinActivity;
import com.activity.shop.BuyFlowerActivity;
import com.activity.shop.BuyTicketActivity;
import com.activity.shop.CoinConsumeActivity;
import com.activity.shop.MyEarningsActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.Constant;
import com.standin.server.Account;
import com.standin.server.MainCommands;
import com.zenranex.shucheng.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Captured when the instance is built, before any test body changes it, so restoreSetting can
     * undo the change.
     */
    private final String moreGameSrv = Constant.moreGameSrv;

    @After
    public void restoreSetting() {
        Constant.moreGameSrv = moreGameSrv;
    }

    private static MyFragment openProfile(MainActivity main) {
        main.findViewById(R.id.tabMine).performClick();
        // Idling runs the tab's fragment transaction before the lookup; otherwise page could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        return NewRankingFragmentTest.page(main, MyFragment.class);
    }

    private static String text(MyFragment my, int id) {
        return ((TextView) my.rootView.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountsBalancesAndOpensItsRows() {
        Account account = standIn.login("13800000051");
        account.money = 120;
        account.flowers = 3;
        account.throughcard = 2;
        // Points the more-games lookup at the local server, which serves the platform list for
        // this channel.
        Constant.moreGameSrv = "http://127.0.0.1:" + standIn.server().httpPort();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openProfile(main);

        // Balances arrive asynchronously; once the coin count shows "(120)", the flower and ticket
        // values from the same reply are checked directly.
        StandIn.waitFor(() -> text(my, R.id.tv_coin).contains("(120)"));
        assertTrue(text(my, R.id.tv_flower).contains("(3)"));
        assertTrue(text(my, R.id.tv_ticket).contains("(2)"));
        assertEquals(account.nickName, text(my, R.id.text_nickname));
        assertEquals(View.VISIBLE, my.rootView.findViewById(R.id.text_change_account).getVisibility());

        my.rootView.findViewById(R.id.layout_coin).performClick();
        Intent coin = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyCoinActivity.class.getName(), coin.getComponent().getClassName());
        // The -1 default would expose a missing OPEN_BY_COIN extra, since the coin row is expected
        // to put 0 there.
        assertEquals(0, coin.getIntExtra("OPEN_BY_COIN", -1));
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i], so both
        // must keep the same length and order.
        int[] rows = {R.id.image_avatar, R.id.layout_setting, R.id.layout_flower, R.id.layout_ticket, R.id.layout_consume,
                R.id.layout_income, R.id.layout_works, R.id.layout_bind_phone, R.id.layout_message, R.id.layout_advertisement};
        Class<?>[] screens = {PersonalInfoActivity.class, MySettingActivity.class, BuyFlowerActivity.class, BuyTicketActivity.class,
                CoinConsumeActivity.class, MyEarningsActivity.class, MyWorksActivity.class, BindPhoneActivity.class,
                MyMessageActivity.class, AdvertisementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.rootView.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // activity started by the click just made.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        my.rootView.findViewById(R.id.rlFindQQ).performClick();
        // The QQ row starts its activity from an mqqopensdkapi URI rather than from a component
        // class.
        assertEquals("mqqopensdkapi", shadowOf(main).getNextStartedActivity().getData().getScheme());
        assertEquals("当前版本号 2.3.1", text(my, R.id.tv_version));

        // more games: the platform list's entry for this channel, from the server
        assertEquals(View.VISIBLE, my.rootView.findViewById(R.id.layout_platform).getVisibility());
        // moreGameUrl is set only after the server replies, so waiting for it keeps the click
        // below from happening before the URL is known.
        StandIn.waitFor(() -> my.moreGameUrl.endsWith("/moregame/1/"));
        my.rootView.findViewById(R.id.layout_platform).performClick();
        Intent games = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), games.getComponent().getClassName());
        assertEquals(my.moreGameUrl, games.getStringExtra("adUrl"));
        assertEquals("1.0.1", my.moreGameVersion);
    }

    /** Takes the events the profile sends after a balance refresh. */
    public static class Events {
        /**
         * Keeps every LoginMsgBean type received while registered, in arrival order and with
         * duplicates, so a test can count the replies.
         */
        final List<Integer> types = new ArrayList<Integer>();

        /**
         * Greenrobot EventBus 2 delivers to methods by the name onEvent and their parameter type,
         * so renaming this method stops delivery.
         */
        public void onEvent(LoginMsgBean event) {
            types.add(event.getMsgType());
        }
    }

    @Test
    public void balanceRefreshedForAPurchaseTellsWhichPurchase() {
        Account account = standIn.login("13800000052");
        account.flowers = 3;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openProfile(main);
        // The first count must show before it is raised to 9, so a later "(9)" can only come from
        // the refresh that the posted event triggers.
        StandIn.waitFor(() -> text(my, R.id.tv_flower).contains("(3)"));
        account.flowers = 9;
        Events events = new Events();
        EventBus.getDefault().register(events);
        // A type 18 event with extra 2 is posted. The test waits for a type 20 reply and requires
        // that neither 19 nor 21 is sent.
        LoginMsgBean buyFlowers = new LoginMsgBean(18);
        buyFlowers.setExtra(2);
        EventBus.getDefault().post(buyFlowers);
        StandIn.waitFor(() -> events.types.contains(20));
        assertTrue(text(my, R.id.tv_flower).contains("(9)"));
        assertTrue(!events.types.contains(19) && !events.types.contains(21));
    }

    @Test
    public void afterARotationAPurchaseIsAnsweredOnce() {
        Account account = standIn.login("13800000053");
        account.flowers = 3;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MyFragment before = openProfile(controller.get());
        StandIn.waitFor(() -> text(before, R.id.tv_flower).contains("(3)"));
        account.flowers = 5;
        // recreate rebuilds the activity, and the profile is then reopened in the new one. The
        // check below allows exactly one type 20 reply, so a second answer from the fragment that
        // existed before recreate would fail the test.
        controller.recreate();
        MainActivity main = controller.get();
        MyFragment my = openProfile(main);
        StandIn.waitFor(() -> text(my, R.id.tv_flower).contains("(5)"));
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoginMsgBean buyFlowers = new LoginMsgBean(18);
        buyFlowers.setExtra(2);
        EventBus.getDefault().post(buyFlowers);
        // push messages asked for after it: their receipt goes out once the replies before them are handled
        MainCommands.pushMessage(account, "{\"action\":4,\"title\":\"通知\",\"content\":\"鲜花到了\"}");
        // Waiting for main.receipt therefore also waits for the purchase refresh, so the frequency
        // check sees every reply that is going to arrive.
        main.requestPushMessages();
        StandIn.waitFor(() -> account.data.containsKey("main.receipt"));
        assertEquals(1, Collections.frequency(events.types, 20));
    }

    @Test
    public void loggedOutPaidRowsLeadToRegisterAndTellWhereFrom() {
        // Under package type SHOUMU and with no login, both the platform row and the logout row
        // are hidden.
        Constant.packageType = Constant.PackageType.SHOUMU;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragment my = openProfile(main);
        assertEquals(View.GONE, my.rootView.findViewById(R.id.layout_platform).getVisibility());
        assertEquals(View.GONE, my.rootView.findViewById(R.id.text_logout).getVisibility());
        my.rootView.findViewById(R.id.layout_flower).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Before starting RegisterActivity, the flower row stores in preferences where the
        // registration began.
        assertEquals("regist_success_from_buy_flower",
                MyApplication.getInstance().preferences.getString("REGIST_SUCCESS_FROM", ""));
    }
}
