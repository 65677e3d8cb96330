/*
 * Runs SplashActivity against standIn.server(). launch stores the new activity in the splash
 * field, and nextStarted polls it and pops the next started screen, so each test calls launch
 * first. The kick test calls nextStarted once for each screen in the order they start. Every test,
 * including those with the server stopped or a request left unanswered, expects MainActivity to be
 * reached.
 */
package com.activity.login;

import android.content.Intent;

import com.activity.MainActivity;
import com.app.MyApplication;
import com.common.Constant;
import com.standin.server.Account;
import com.standin.server.AccountCommands;
import com.utils.SharedManager;
import com.zenranex.shucheng.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from the launcher with the stand-in server (README: the start command), the auto-login at start
 * (stored phone and token, or a WeChat user) and the kick when the token is stale.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private SplashActivity splash;

    /**
     * Waits until a start is pending, then takes it. Because get removes it from the queue, a
     * second call waits for the next screen.
     */
    private String nextStarted() {
        StandIn.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void splashFetchesTheServerListAndOpensTheMainScreen() {
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted());
        // The socket port saved in preferences must be the server's, which shows the fetched list
        // was stored.
        assertEquals(standIn.server().socketPort(), MyApplication.getInstance().preferences.getInt("SockSrv_Port", 0));
    }

    @Test
    public void withTheServerDownSplashStillOpensTheMainScreen() {
        standIn.server().stop();
        // Nothing listens on port 1, so the list request fails. The splash must show its error
        // toast and still move on.
        Constant.srvListUrl = "http://127.0.0.1:1/server/list";
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals("获取服务器列表错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedPhoneAndTokenLogIn() {
        Account account = standIn.login("13812345678");
        // Clearing the nickname means the wait below only passes once auto-login has loaded the
        // profile again.
        MyApplication.getInstance().userInfo.nickName = "";
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted());
        StandIn.waitFor(() -> account.nickName.equals(MyApplication.getInstance().userInfo.nickName));
        assertEquals(account.token, MyApplication.getInstance().preferences.getString("Token", ""));
        assertTrue(MyApplication.getInstance().preferences.getBoolean("isAutoLogin", false));
    }

    @Test
    public void storedWeChatUserLogsIn() throws Exception {
        String code = AccountCommands.weChatAuthorize(standIn.server(), "wx-9", "微信读者", 1, "");
        try (InputStream in = new URL("http://127.0.0.1:" + standIn.server().httpPort()
                + "/sns/oauth2/access_token?code=" + code).openStream()) {
            String token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("access_token");
            // A real access token from the server's oauth endpoint is stored with the open id, as
            // an earlier WeChat login would have left them.
            MyApplication.getInstance().editor.putString("OpenID", "wx-9").putString("OpenToken", token).commit();
        }
        // An account with an empty phone, open id wx-9 and open type 1, together with login type
        // 1, makes the start take the WeChat path.
        Account account = standIn.server().store().newAccount("");
        account.openId = "wx-9";
        account.openType = 1;
        SharedManager.getInstance().setLoginType(1);
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted());
        StandIn.waitFor(() -> account.nickName.equals(MyApplication.getInstance().userInfo.nickName));
        assertEquals(account.account, MyApplication.getInstance().preferences.getString("Account", ""));
    }

    @Test
    public void unansweredWeChatLoginStillOpensTheMainScreen() {
        MyApplication.getInstance().editor.putString("OpenID", "wx-9").putString("OpenToken", "t").commit();
        SharedManager.getInstance().setLoginType(1);
        // The handler installed for this command returns null, and the splash is expected to reach
        // MainActivity regardless.
        standIn.server().on(4113, (session, in) -> null);
        launch();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void staleTokenIsKickedAndTold() {
        Account account = standIn.login("13812345678");
        // Changing the server's token means the stored one no longer matches, which triggers the
        // kick.
        account.token = "logged-in-on-another-device-000";
        launch();
        // The kick tip is started before the main screen, so the two nextStarted calls must come
        // in this order.
        assertEquals(KickTipActivity.class.getName(), nextStarted());
        assertEquals(MainActivity.class.getName(), nextStarted());
        MyApplication app = MyApplication.getInstance();
        assertEquals("您的账号在其他设备上登录", ShadowToast.getTextOfLatestToast());
        assertTrue(app.preferences.getBoolean("isFromKick" + account.account, false));
        // The kick clears the stored token and sets a per-account isFromKick flag.
        assertEquals("", app.preferences.getString("Token", ""));
        // KickTipActivity is built on its own. Its dialog's positive button finishes it and opens
        // LoginActivity.
        KickTipActivity tip = Robolectric.buildActivity(KickTipActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(tip.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
    }
}
