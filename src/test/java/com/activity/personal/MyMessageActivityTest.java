/*
 * Reaches the profile tab's screens through MainActivity. fromProfile taps the Mine tab, runs the
 * main looper, taps a row and returns the intent that row started; the test builds the target
 * activity from it. One test pushes two messages to the account through MainCommands and walks the
 * message list: open a link, show a notice, clear all. The other checks that settings, personal
 * info and works open and show their titles.
 */
package com.activity.personal;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.advertisement.AdvertisementActivity;
import com.standin.server.Account;
import com.standin.server.MainCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static Intent fromProfile(MainActivity main, int row) {
        main.findViewById(R.id.tabMine).performClick();
        // Idling lets any work the tab click posted finish before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsTheMessagesOpensTheirTargetsAndClearsThem() {
        Account account = standIn.login("13800000081");
        String page = "http://127.0.0.1:" + standIn.server().httpPort() + "/moregame/1/";
        MainCommands.pushMessage(account, "{\"action\":4,\"title\":\"系统通知\",\"content\":\"维护完成\"}");
        // Only this message carries a url. It shows as row 0, ahead of the notice pushed before
        // it.
        MainCommands.pushMessage(account, "{\"action\":5,\"title\":\"活动\",\"content\":\"点此参加\",\"url\":\"" + page + "\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyMessageActivity screen = Robolectric.buildActivity(MyMessageActivity.class, fromProfile(main, R.id.layout_message))
                .setup().get();
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        // The list is filled from the server asynchronously, so the test waits for both rows.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("我的消息", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

        // performItemClick needs a row view, so one is made from the adapter for the click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), link.getComponent().getClassName());
        // A message with a url opens AdvertisementActivity with that url as adUrl.
        assertEquals(page, link.getStringExtra("adUrl"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The message without a url shows its content in a popup window instead of starting a
        // screen.
        assertTrue(screen.popupWindow.isShowing());
        assertEquals("维护完成", ((TextView) screen.popupWindow.getContentView().findViewById(R.id.popup_message)).getText().toString());
        screen.popupWindow.getContentView().findViewById(R.id.popup_message_ok).performClick();

        screen.findViewById(R.id.message_clear_layout).performClick();
        // Clearing asks for confirmation first; the positive button sends the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The empty layout appears only once the clear has been answered, and the adapter is then
        // empty.
        StandIn.waitFor(() -> screen.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void settingsPersonalInfoAndWorksShowTheirScreens() {
        Account account = standIn.login("13800000082");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class, fromProfile(main, R.id.layout_setting))
                .setup().get();
        assertEquals("设置", settings.titleView.getText().toString());
        // The back button finishes the settings screen.
        settings.backButton.performClick();
        assertTrue(settings.isFinishing());

        main.findViewById(R.id.image_avatar).performClick();
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Personal info shows the account's nickname within its text.
        assertTrue(((TextView) info.findViewById(R.id.personal_text)).getText().toString().contains(account.nickName));
        main.findViewById(R.id.layout_works).performClick();
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("我的作品", works.titleView.getText().toString());
    }
}
