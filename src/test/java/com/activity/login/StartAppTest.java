package com.activity.login;

import android.content.Intent;
import android.os.Looper;

import com.activity.MainActivity;
import com.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher screen, with the stand-in server (README: the start command). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Rule
    public StandIn standIn = new StandIn();

    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static String nextStarted(SplashActivity splash) {
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashFetchesTheServerListAndOpensTheMainScreen() {
        SplashActivity splash = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void withTheServerDownSplashStillOpensTheMainScreen() {
        standIn.server().stop();
        Constant.srvListUrl = "http://127.0.0.1:1/server/list";
        SplashActivity splash = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertEquals("获取服务器列表错误", ShadowToast.getTextOfLatestToast());
    }
}
