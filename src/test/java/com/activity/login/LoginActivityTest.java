/*
 * Covers LoginActivity's three ways in: phone and password, WeChat and QQ. Accounts are created
 * directly in standIn.server().store(), and the app's reaction is awaited with StandIn.waitFor.
 * The outcome is read back from MyApplication's preferences and userInfo. The third-party tests
 * queue an answer on WXAPIFactory or Tencent before tapping the icon. They then hand over to
 * registerThirdPartyUser, which follows the app to Register3rdActivity, confirms the profile and
 * finds the server account by open id.
 */
package com.activity.login;

import android.content.Intent;
import android.widget.TextView;

import com.activity.register.Register3rdActivity;

import com.app.MyApplication;
import com.common.Constant;
import com.standin.server.Account;
import com.standin.server.AccountCommands;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.utils.SharedManager;
import com.utils.Util;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Types both fields and presses login, then returns at once; the reply arrives later, so every
     * caller polls for its effect.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.login_phone_num_et)).setText(phone);
        ((TextView) activity.findViewById(R.id.login_pwd_et)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void phoneAndPasswordLogIn() {
        Account account = standIn.server().store().newAccount("13812345678");
        // The account holds Util.md5 of the password, so the text typed must hash to the same
        // value. The next test types a different one to get the server's error.
        account.passwordHash = Util.md5("secret1");
        // 5000000000 is larger than an int can hold, so this checks that the amount stays a long
        // all the way into userInfo.money.
        account.money = 5000000000L;
        account.setting = 3;
        MyApplication app = MyApplication.getInstance();
        LoginActivity activity = login("13812345678", "secret1");
        // The nickname arriving in userInfo is what the test waits on. The later assertions assume
        // login has completed by then.
        StandIn.waitFor(() -> account.nickName.equals(app.userInfo.nickName));
        assertTrue(activity.isFinishing());
        assertEquals(account.account, app.preferences.getString("Account", ""));
        assertEquals(account.token, app.preferences.getString("Token", ""));
        assertEquals("13812345678", app.preferences.getString("", ""));
        assertEquals(5000000000L, app.userInfo.money);
        assertEquals(3, app.userInfo.setting);
        assertTrue(Util.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        standIn.server().store().newAccount("13812345678").passwordHash = Util.md5("secret1");
        login("13812345678", "secret2");
        StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Util.isLoggedIn());
    }

    /** WeChat (or QQ) answered: the app logs in with the user's open id, 10120 asks for the profile screen. */
    private Account registerThirdPartyUser(LoginActivity login, String openId, String nick) {
        // The open-id login is answered on another thread, so this waits until the login screen
        // has started something before reading it.
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Register3rdActivity.class.getName(), intent.getComponent().getClassName());
        Register3rdActivity profile = Robolectric.buildActivity(Register3rdActivity.class, intent).setup().get();
        assertEquals(nick, ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());
        profile.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(profile::isFinishing);
        Account account = null;
        // The last account with a matching open id wins. If none matches, account stays null and
        // the next assertion throws a NullPointerException rather than failing cleanly.
        for (Account a : standIn.server().store().accounts.values()) {
            if (a.openId.equals(openId)) {
                account = a;
            }
        }
        MyApplication app = MyApplication.getInstance();
        assertEquals(account.account, app.preferences.getString("Account", ""));
        assertEquals(openId, app.preferences.getString("OpenID", ""));
        assertEquals(nick, account.nickName);
        assertEquals(nick, app.userInfo.nickName);
        return account;
    }

    @Test
    public void weChatUserRegistersWithAvatar() throws Exception {
        // The avatar URL points at the server's own HTTP port, so the later fetch of the stored
        // image can succeed.
        String head = "http://127.0.0.1:" + standIn.server().httpPort() + "/sns/head/wx-1";
        Constant.wxApiUrl = "http://127.0.0.1:" + standIn.server().httpPort();
        // confirmNext queues the authorization that weChatAuthorize set up on the server, to be
        // handed back for the next WeChat request.
        WXAPIFactory.confirmNext(AccountCommands.weChatAuthorize(standIn.server(), "wx-1", "微信读者", 1, head));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login_iv).performClick();
        // The request ends with an intent to the app's WXEntryActivity. The test feeds that intent
        // to the jdts.mi WXEntryActivity class to deliver the answer.
        Intent answer = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals("com.zenranex.shucheng.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(com.zenranex.jdts.mi.wxapi.WXEntryActivity.class, answer).setup();
        Account account = registerThirdPartyUser(login, "wx-1", "微信读者");
        assertEquals(1, SharedManager.getInstance().getLoginType());
        // The server keeps the avatar as a relative path under "head/". The app joins it with the
        // stored ImageSrv host and port.
        assertTrue(account.imgUrl.startsWith("head/"));
        MyApplication app = MyApplication.getInstance();
        String shown = "http://" + app.preferences.getString("ImageSrv", "") + ":" + app.preferences.getInt("ImageSrv_Port", 0)
                + "/" + app.userInfo.imgUrl; // as the profile and personal info build it
        // A 200 answer proves the path joined from ImageSrv, its port and imgUrl really serves the
        // image.
        assertEquals(200, ((HttpURLConnection) new URL(shown).openConnection()).getResponseCode());
    }

    @Test
    public void weChatCancelEndsTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login_iv).performClick();
        Intent answer = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        Robolectric.buildActivity(com.zenranex.jdts.mi.wxapi.WXEntryActivity.class, answer).setup();
        // isIdle turns true once the cancelled login has been handled; only then are the toast and
        // dialog state checked.
        StandIn.waitFor(() -> login.isIdle);
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.loadingDialog.isShowing());
    }

    @Test
    public void qqUserRegistersWithoutAvatar() {
        // The avatar argument is empty, so registration must go through without an image. The
        // gender text given here ends up as sex 0 on the account.
        Tencent.signInNext("qq-1", "qq-token-1", "QQ读者", "女", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq_login_iv).performClick();
        Account account = registerThirdPartyUser(login, "qq-1", "QQ读者");
        assertEquals(0, account.sex);
        assertEquals(2, SharedManager.getInstance().getLoginType());
    }
}
