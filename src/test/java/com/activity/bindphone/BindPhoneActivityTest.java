/*
 * Exercises binding a phone number to a signed-in account. The first test logs in through the
 * login screen against an account created on the StandIn server and clears the authed flag. It
 * then requests an SMS code, reads the issued code back with AccountCommands.smsCode and submits
 * it, checking the server account, the stored preference, the authed flag and the success screen's
 * text. The second test shows that a malformed number is refused by toast, a prefixed number sends
 * no request, and a wrong code leaves the account's phone unchanged.
 */
package com.activity.bindphone;

import android.content.Intent;
import android.widget.TextView;

import com.activity.login.LoginActivity;
import com.app.MyApplication;
import com.standin.server.Account;
import com.standin.server.AccountCommands;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void bindsANewNumberWithTheSmsCode() {
        Account account = standIn.server().store().newAccount("13812345678");
        // The server account holds an MD5 of the password, so the login below with the same plain
        // text matches it.
        account.passwordHash = Util.md5("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_phone_num_et)).setText("13812345678");
        ((TextView) login.findViewById(R.id.login_pwd_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        MyApplication app = MyApplication.getInstance();
        // Login completes asynchronously; the nickname copied into userInfo marks that the
        // server's answer has been applied.
        StandIn.waitFor(() -> account.nickName.equals(app.userInfo.nickName));
        // Clearing authed here lets the final assertion show that binding, not the login, sets it.
        app.userInfo.authed = false;

        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edit_account)).setText("13700001234");
        activity.findViewById(R.id.resend_tv).performClick();
        // canResend turns false once the code request has gone through, so the server has a code
        // to read back.
        StandIn.waitFor(() -> !activity.canResend);
        ((TextView) activity.findViewById(R.id.edit_validation_code))
                .setText(AccountCommands.smsCode(standIn.server(), "13700001234"));
        ((TextView) activity.findViewById(R.id.edit_reg_password)).setText("secret1");
        activity.findViewById(R.id.submit_tv).performClick();
        StandIn.waitFor(activity::isFinishing);
        assertEquals("13700001234", account.phone);
        assertEquals("13700001234", app.preferences.getString("", ""));
        assertTrue(app.userInfo.authed);
        Intent next = shadowOf(activity).getNextStartedActivity();
        BindPhoneSuccessActivity success = Robolectric.buildActivity(BindPhoneSuccessActivity.class, next).setup().get();
        assertTrue(((TextView) success.findViewById(R.id.tips)).getText().toString().contains("13700001234"));
    }

    @Test
    public void badNumberOrWrongCodeIsRefused() {
        // Here the account comes signed in from the rule, so only the binding flow is under test.
        Account account = standIn.login("13812345678");
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edit_account)).setText("12700001234");
        activity.findViewById(R.id.resend_tv).performClick();
        assertEquals("输入的手机号格式不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.edit_account)).setText("+8613700001234"); // the field's number is bare
        activity.findViewById(R.id.resend_tv).performClick();
        // Neither the request nor its loading dialog started: the resend flag is still true and no
        // dialog shows.
        assertTrue(activity.canResend && !activity.loadingDialog.isShowing());
        ((TextView) activity.findViewById(R.id.edit_account)).setText("13700001234");
        activity.findViewById(R.id.resend_tv).performClick();
        StandIn.waitFor(() -> !activity.canResend);
        String code = AccountCommands.smsCode(standIn.server(), "13700001234");
        ((TextView) activity.findViewById(R.id.edit_validation_code)).setText(code.equals("123456") ? "654321" : "123456");
        ((TextView) activity.findViewById(R.id.edit_reg_password)).setText("secret1");
        activity.findViewById(R.id.submit_tv).performClick();
        // The refusal arrives asynchronously, so the test waits on the toast before checking any
        // state.
        StandIn.waitFor(() -> "认证失败".equals(ShadowToast.getTextOfLatestToast()));
        // The account keeps its original number, and the screen stays open with its dialog
        // dismissed, ready for another try.
        assertEquals("13812345678", account.phone);
        assertTrue(!activity.isFinishing() && !activity.loadingDialog.isShowing());
    }
}
