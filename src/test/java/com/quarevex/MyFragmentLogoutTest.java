/*
 * Drives the profile tab of MainActivity through logout and login against the StandIn server, and
 * checks what the logout row and nickname show in each state. The first test logs in and stores
 * third-party login keys in the app preferences. It then logs out through the confirm dialog and
 * checks that the user, the connection, OpenID and the logout row are all cleared. The second test
 * starts logged out, logs in through LoginActivity, and waits for the profile that is already open
 * to show the account.
 */
package com.quarevex;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.login.LoginActivity;
import com.app.MyApplication;
import com.standin.server.Account;
import com.utils.SharedManager;
import com.utils.Util;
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

/** Log out from the profile's dialog (accounts area). */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentLogoutTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void logoutClearsTheUserAndTheConnection() {
        // Logging in before the activity is built makes the profile open in its logged-in state.
        standIn.login("13800000061");
        MyApplication app = MyApplication.getInstance();
        // commit writes synchronously, so OpenID is stored before MainActivity starts; the later
        // check that it reads back empty shows that logout removed it.
        app.editor.putString("OpenID", "wx-3").putString("OpenToken", "t").commit();
        SharedManager.getInstance().setLoginType(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMine).performClick();
        // Idling the main looper runs the tab switch's pending fragment transaction, so page can
        // find MyFragment.
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = NewRankingFragmentTest.page(main, MyFragment.class);
        assertEquals(View.VISIBLE, my.rootView.findViewById(R.id.text_logout).getVisibility());

        my.rootView.findViewById(R.id.text_logout).performClick();
        // btn_pos on the latest dialog confirms the logout; clicking the row alone clears nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Disconnecting finishes asynchronously, so waiting for it puts the checks below after the
        // whole logout.
        StandIn.waitFor(() -> !app.connection.isConnected());
        assertTrue(!Util.isLoggedIn());
        assertTrue(!SharedManager.getInstance().isLoggedIn());
        assertEquals("", app.preferences.getString("OpenID", ""));
        assertEquals(View.GONE, my.rootView.findViewById(R.id.text_logout).getVisibility());
        // With no user, the nickname row falls back to the login prompt text.
        assertEquals("登录隔壁大书，同步云书架", ((TextView) my.rootView.findViewById(R.id.text_nickname)).getText().toString());
    }

    @Test
    public void aUserWhoLogsInFromTheLoggedOutProfileCanLogOut() {
        // The account exists only in the server's store, with an md5 password hash and no login,
        // so the profile opens logged out.
        Account account = standIn.server().store().newAccount("13800000062");
        account.passwordHash = Util.md5("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = NewRankingFragmentTest.page(main, MyFragment.class);
        assertEquals(View.GONE, my.rootView.findViewById(R.id.text_logout).getVisibility());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_num_et)).setText("13800000062");
        ((TextView) login.findViewById(R.id.login_pwd_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // The fragment opened before the login must update by itself, showing the nickname without
        // being reopened.
        StandIn.waitFor(() -> account.nickName.equals(((TextView) my.rootView.findViewById(R.id.text_nickname)).getText().toString()));
        assertEquals(View.VISIBLE, my.rootView.findViewById(R.id.text_logout).getVisibility());
    }
}
