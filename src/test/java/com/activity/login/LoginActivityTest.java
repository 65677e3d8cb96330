package com.activity.login;

import android.widget.TextView;

import com.app.MyApplication;
import com.standin.server.Account;
import com.utils.Util;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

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
        account.passwordHash = Util.md5("secret1");
        MyApplication app = MyApplication.getInstance();
        LoginActivity activity = login("13812345678", "secret1");
        StandIn.waitFor(() -> account.nickName.equals(app.userInfo.nickName));
        assertTrue(activity.isFinishing());
        assertEquals(account.account, app.preferences.getString("Account", ""));
        assertEquals(account.token, app.preferences.getString("Token", ""));
        assertEquals("13812345678", app.preferences.getString("", ""));
        assertTrue(Util.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        standIn.server().store().newAccount("13812345678").passwordHash = Util.md5("secret1");
        login("13812345678", "secret2");
        StandIn.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Util.isLoggedIn());
    }
}
