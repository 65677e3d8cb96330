/*
 * Tests version checks. App updates are offered from MainActivity's start and from the profile's
 * update row, and the splash screen downloads resource packs. Each test publishes a release or a
 * pack on the StandIn server with UpdateCommands and starts an activity. nextStarted then waits
 * for the activity or service that the check starts from the application context.
 * UpdateTipActivity or UpdateResService is built from that intent, and the results are read back
 * from app preferences and from the resource store.
 */
package com.solvefen;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.login.SplashActivity;
import com.app.MyApplication;
import com.net.ResponseManager.ResourceManagement;
import com.quarevex.MyFragment;
import com.standin.server.UpdateCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final MyApplication app = MyApplication.getInstance();

    /**
     * Polls the application's started-activity or started-service queue until an intent for type
     * appears. Each poll removes one intent, so intents for other components are dropped while
     * waiting. The one-element array lets the lambda keep the matching intent so it can be
     * returned.
     */
    private Intent nextStarted(Class<?> type, boolean service) {
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = service ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    @Test
    public void mainScreenStartOpensTheDialogWithTheNewerRelease() throws Exception {
        UpdateCommands.release(standIn.server(), "2.4.0", false, "修正若干问题");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent offered = nextStarted(UpdateTipActivity.class, false);
        UpdateTipActivity tip = Robolectric.buildActivity(UpdateTipActivity.class, offered).setup().get();

        assertEquals("版本更新", ((TextView) tip.findViewById(R.id.title_tv)).getText().toString());
        // The content lists today's date as yyyy-MM-dd, the version, the size from updateInfo with
        // .00B appended, and the release notes, one per line.
        assertEquals("更新时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\n"
                + "更新版本：2.4.0\n"
                + "更新大小：" + tip.updateInfo.size + ".00B\n"
                + "更新内容：\n修正若干问题", ((TextView) tip.findViewById(R.id.content_tv)).getText().toString());
        // The offered version is also stored under APP_VERSION.
        assertEquals("2.4.0", app.preferences.getString("APP_VERSION", ""));
    }

    @Test
    public void aNewerReleaseWithFewerPartsOrASuffixIsOffered() throws Exception {
        UpdateCommands.release(standIn.server(), "2.4", false, "修正若干问题");
        Robolectric.buildActivity(MainActivity.class).setup();
        // "2.4" has fewer parts than the installed 2.3.1 but is newer. "2.10.0-beta" must compare
        // 10 as a number above 3 and still be offered despite its suffix.
        assertEquals("2.4", ((UpdateInfo) nextStarted(UpdateTipActivity.class, false).getSerializableExtra("data")).version);

        UpdateCommands.release(standIn.server(), "2.10.0-beta", false, "修正若干问题");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("2.10.0-beta",
                ((UpdateInfo) nextStarted(UpdateTipActivity.class, false).getSerializableExtra("data")).version);
    }

    @Test
    public void profileUpdateRowChecksByHandAndTheBadgeFollows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the automatic check at startup to store 2.3.1 before the row is clicked by
        // hand.
        StandIn.waitFor(() -> "2.3.1".equals(app.preferences.getString("APP_VERSION", "")));
        main.findViewById(R.id.tabMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last MyFragment among the top-level fragments; if there is none, my stays
            // null and the row lookup throws.
            my = f instanceof MyFragment ? (MyFragment) f : my;
        }
        View row = my.rootView.findViewById(R.id.layout_update);
        View badge = my.rootView.findViewById(R.id.image_update_badge);

        row.performClick();
        // The loading dialog shows as soon as the row is clicked and is hidden once the reply
        // arrives.
        assertTrue(main.loadingDialog.isShowing());
        StandIn.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.loadingDialog.isShowing());
        assertEquals(View.GONE, badge.getVisibility());

        // After a newer release is published, the same row opens the tip and the badge becomes
        // visible.
        UpdateCommands.release(standIn.server(), "2.4", false, "修正若干问题");
        row.performClick();
        nextStarted(UpdateTipActivity.class, false);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void splashFetchesANewResourcePackChecksAndUnpacksIt() throws Exception {
        // A tab-separated channel table with a # header line; it is the pack's only file and is
        // compared byte for byte after unpacking.
        String channels = "# channel\tkey\tid\nh\th_default\t7\n";
        UpdateCommands.resourcePack(standIn.server(), "3", Map.of("channel.txt", channels));
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent start = nextStarted(UpdateResService.class, true);
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and startCommand runs the download until the service stops itself.
        UpdateResService service = Robolectric.buildService(UpdateResService.class, start).create()
                .startCommand(0, 1).get();
        StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf());

        // Version 3 must be in both preferences and UpdateChecker, and the unpacked file must be
        // readable.
        assertEquals("3", app.preferences.getString("RES_VERSION_KEY", ""));
        assertEquals("3", UpdateChecker.getResVersion());
        try (InputStream in = ResourceManagement.getInstance().openFile("channel.txt")) {
            assertEquals(channels, new String(com.standin.server.StandInServer.readAll(in), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aResourcePackWhoseMd5IsNotTheOffersIsNotUnpacked() throws Exception {
        UpdateCommands.resourcePack(standIn.server(), "4", Map.of("pack.txt", "新"));
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent start = nextStarted(UpdateResService.class, true);
        UpdateInfo info = (UpdateInfo) start.getSerializableExtra("data");
        // Replacing the offered md5 with a value that is not the pack's digest makes the check
        // fail, so no version is stored and pack.txt is not unpacked.
        info.md5 = "0123456789abcdef0123456789abcdef";
        UpdateResService service = Robolectric.buildService(UpdateResService.class, start.putExtra("data", info))
                .create().startCommand(0, 1).get();
        StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf());

        assertEquals("", app.preferences.getString("RES_VERSION_KEY", ""));
        assertNull(ResourceManagement.getInstance().openFile("pack.txt"));
    }
}
