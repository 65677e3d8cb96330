/*
 * Opens LoginAuthorActivity and waits for the toast reporting that the server list was fetched. It
 * then clicks the login and register buttons in turn and checks that each started LoginActivity
 * and RegisterActivity.
 */
package com.activity.login;

import com.activity.register.RegisterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthorActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void fetchesTheServerListAndLinksToLoginAndRegister() {
        LoginAuthorActivity activity = Robolectric.buildActivity(LoginAuthorActivity.class).setup().get();
        StandIn.waitFor(() -> "获取服务器列表成功".equals(ShadowToast.getTextOfLatestToast()));
        // The login button is looked up by a raw id value. If that value no longer matches the
        // generated id, findViewById returns null and the click throws.
        activity.findViewById(0x7f0d00ce).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(com.zenranex.shucheng.R.id.register_btn_author).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
