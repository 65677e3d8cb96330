package com.activity.register;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.standin.server.Account;
import com.standin.server.AccountCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private RegisterActivity activity;

    /** The login events the app posts (the profile tab listens for LoginMsgBean(1)). */
    public static class LoginEvents {
        /**
         * Collects each event's type in arrival order; a completed registration is expected to add
         * 1.
         */
        public final List<Integer> types = new ArrayList<>();

        /**
         * greenrobot EventBus of this generation finds handlers by the onEvent name and parameter
         * type, so renaming this method would silently stop the collection.
         */
        public void onEvent(LoginMsgBean event) {
            types.add(event.getMsgType());
        }
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void expectToast(String text) {
        StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String requestCode(String phone) {
        type(R.id.phone_input, phone);
        activity.findViewById(R.id.send_code_button).performClick();
        StandIn.waitFor(() -> !activity.canSendCode);
        return AccountCommands.smsCode(standIn.server(), phone);
    }

    @Test
    public void registerWithTheSmsCode() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        LoginEvents events = new LoginEvents();
        EventBus.getDefault().register(events);
        String code = requestCode("13900001111");
        // The send button now shows the resend countdown at 59 s.
        assertEquals("重发验证码（59s）", ((TextView) activity.findViewById(R.id.send_code_button)).getText().toString());
        type(R.id.password_input, "secret1");
        type(R.id.code_input, code);
        activity.findViewById(R.id.register_button).performClick();
        MyApplication app = MyApplication.getInstance();
        // A non-empty nickname in the app's user info marks that the log-in following registration
        // has finished.
        StandIn.waitFor(() -> !app.userInfo.nickName.isEmpty());
        Account account = standIn.server().store().byPhone("13900001111");
        assertNotNull(account);
        assertEquals(account.account, app.preferences.getString("Account", ""));
        assertEquals(account.token, app.preferences.getString("Token", ""));
        assertEquals(account.nickName, app.userInfo.nickName);
        assertTrue(activity.isFinishing());
        assertTrue(events.types.contains(1));
    }

    @Test
    public void badInputAndRefusalsShowTheirMessages() {
        standIn.server().store().newAccount("13900002222");
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Checks run in order: an empty phone is reported first, then a password shorter than 6
        // characters (5 here), before any code is looked at.
        activity.findViewById(R.id.register_button).performClick();
        expectToast("请输入手机号");
        type(R.id.phone_input, "13900001111");
        type(R.id.password_input, "12345");
        activity.findViewById(R.id.register_button).performClick();
        expectToast("密码长度不得低于6位");
        String code = requestCode("13900001111");
        type(R.id.password_input, "secret1");
        type(R.id.code_input, code.equals("123456") ? "654321" : "123456");
        activity.findViewById(R.id.register_button).performClick();
        expectToast("验证码错误");
        // Sixty-one seconds of looper time let the resend countdown, which started at 59 s, run
        // out, so the send button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(R.id.phone_input, "13900002222");
        activity.findViewById(R.id.send_code_button).performClick();
        // This phone was made an account at the start of the test, so sending it a code is
        // refused.
        expectToast("请求发送注册码失败，手机号已经注册过了");
    }

    @Test
    public void agreementLinkOpensTheBundledPage() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The link starts UserAgreementActivity, which is then built from that same intent and
        // should load the bundled asset page.
        activity.findViewById(R.id.agreement_link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/useragreement.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
