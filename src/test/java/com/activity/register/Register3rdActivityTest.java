package com.activity.register;

import android.content.Intent;

import com.app.MyApplication;
import com.utils.JsonUtils;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Register3rdActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** A refused registration (a WeChat token the server no longer knows) or a lost server frees the screen. */
    @Test
    public void refusalOrLostServerEndsTheLoading() {
        Intent intent = new Intent().putExtra("binding_phone", JsonUtils.getInstance().build3rdUserInfo(
                "微信读者", "1", "", "2000", "1", "1", "1", "wx-7", "expired-token"));
        Register3rdActivity profile = Robolectric.buildActivity(Register3rdActivity.class, intent).setup().get();
        profile.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(() -> "授权已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!profile.loadingDialog.isShowing() && !profile.isFinishing());

        // With the server stopped and the connection closed, the same request cannot be sent, and
        // the flow ends with the generic failure toast.
        standIn.server().stop();
        MyApplication.getInstance().connection.close();
        profile.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!profile.loadingDialog.isShowing() && !profile.isFinishing());
    }

    /** Profile data the request can't carry (no birth day) is refused before sending, the screen freed. */
    @Test
    public void badProfileDataEndsTheLoading() {
        Intent intent = new Intent().putExtra("binding_phone", JsonUtils.getInstance().build3rdUserInfo(
                "微信读者", "1", "", "2000", "1", "", "1", "wx-7", "token"));
        Register3rdActivity profile = Robolectric.buildActivity(Register3rdActivity.class, intent).setup().get();
        profile.findViewById(R.id.btn_confirm).performClick();
        // No wait is used because the check runs before anything is sent, so the toast is already
        // there when the click returns.
        assertTrue("出生日期错误".equals(ShadowToast.getTextOfLatestToast()) && !profile.loadingDialog.isShowing());
    }
}
