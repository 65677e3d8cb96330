/*
 * Robolectric tests of the update offer: the StandIn rule's server publishes a release,
 * MainActivity's start-up check opens UpdateTipActivity, and the tests click its buttons and
 * follow what it starts. offer() captures the tip's intent once, and show() builds a fresh tip
 * screen from that intent. runService() drives the UpdateService that an unforced "update now"
 * starts until its download is over, and assertInstalls() checks the install intent against the
 * MD5 of the downloaded file. Unforced offers download in the service, while forced ones download
 * in the tip screen itself behind a progress dialog. A cached APK is installed at once only when
 * its MD5 is the offer's. The intent queues read through shadowOf(app) lose each intent as it is
 * read, so each test reads them in the order the app starts things.
 */
package com.solvefen;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.activity.MainActivity;
import com.app.MyApplication;
import com.common.Constant;
import com.standin.server.UpdateCommands;
import com.utils.Util;
import com.zenranex.shucheng.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTipActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final MyApplication app = MyApplication.getInstance();

    @Before
    public void noDownloadYet() {
        // Each test starts with no APK at the download path, so the first "update now" has to
        // download; a file left here would be checked and then installed or refused instead.
        new File(Constant.updateApkPath).delete();
    }

    /** The stand-in offers a release; the app's start checks for it and opens the dialog as the check does. */
    private Intent offer(boolean forced) throws Exception {
        // Publishes version 2.4.0, forced or not, with a release note saying some issues were
        // fixed; the app finds it on its start-up check.
        UpdateCommands.release(standIn.server(), "2.4.0", forced, "修正若干问题");
        // setup() takes MainActivity through create, start and resume, which is where its update
        // check begins.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array lets the lambda below keep the intent it finds.
        Intent[] tip = new Intent[1];
        // Polls until the next started activity is UpdateTipActivity; each poll takes one intent
        // off the queue, so any other activity started before it is dropped on the way.
        StandIn.waitFor(() -> (tip[0] = shadowOf(app).getNextStartedActivity()) != null
                && tip[0].getComponent() != null
                && tip[0].getComponent().getClassName().equals(UpdateTipActivity.class.getName()));
        return tip[0];
    }

    private static UpdateTipActivity show(Intent tip) {
        // Builds and resumes a new tip screen from the intent, whose "data" extra holds the
        // offered UpdateInfo; each call gives a separate screen, so one offer can be shown twice.
        return Robolectric.buildActivity(UpdateTipActivity.class, tip).setup().get();
    }

    private UpdateService runService() {
        // Takes the service intent that the click queued; Robolectric only records it, so the
        // service is built and started here by hand.
        Intent start = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create()
                .startCommand(0, 1).get();
        // Waits, idling the main looper, until the service reports its download over, so the steps
        // that follow it have run.
        StandIn.waitFor(() -> !service.isDownloading);
        return service;
    }

    /**
     * The install must open the APK at the download path with the package MIME type, and the file
     * there must hash to the offer's MD5, so a wrong or partial download fails here.
     */
    private static void assertInstalls(Intent install, String md5) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Constant.updateApkPath, install.getData().getPath());
        assertEquals(md5, Util.getFileMd5(new File(Constant.updateApkPath)));
    }

    /**
     * Unforced offer: "update now" closes the tip and hands the download to UpdateService, which
     * installs, clears its notification and stops; a second tap installs the cached APK with no
     * new download.
     */
    @Test
    public void updateNowDownloadsInTheServiceChecksAndInstalls() throws Exception {
        Intent offered = offer(false);
        UpdateTipActivity tip = show(offered);
        // confirm_btn is the one labelled "later" and later_btn the one labelled "update now"; the
        // tests go by the labels.
        assertEquals("稍后再说", ((Button) tip.findViewById(R.id.confirm_btn)).getText().toString());
        Button now = tip.findViewById(R.id.later_btn);
        assertEquals("立即更新", now.getText().toString());
        now.performClick();
        // The tip closes right away; it does not wait for the download.
        assertTrue(tip.isFinishing());

        UpdateService service = runService();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app.getNotificationManager()).getNotification(99));
        // The install is started by the service through the application; tip.updateInfo holds the
        // offer the screen read.
        assertInstalls(shadowOf(app).getNextStartedActivity(), tip.updateInfo.md5);

        // the next time the downloaded APK is installed at once
        show(offered).findViewById(R.id.later_btn).performClick();
        // No service this time: the APK from the first download matches the offer's MD5 and is
        // installed directly.
        assertNull(shadowOf(app).getNextStartedService());
        assertInstalls(shadowOf(app).getNextStartedActivity(), tip.updateInfo.md5);
    }

    /**
     * "Later" only closes the tip; a cached file whose MD5 differs from the offer's is not
     * installed, and a fresh download starts instead.
     */
    @Test
    public void laterClosesAndACachedApkWithAnotherMd5IsNotInstalled() throws Exception {
        Intent offered = offer(false);
        UpdateTipActivity tip = show(offered);
        tip.findViewById(R.id.confirm_btn).performClick();
        assertTrue(tip.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // Puts a file of other content at the download path, as a broken or older download would
        // leave it.
        new File(Constant.updateDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(Constant.updateApkPath)) {
            out.write("not the release".getBytes());
        }
        show(offered).findViewById(R.id.later_btn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The mismatching file is passed over and the service is started to download again.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Forced offer: one button labelled OK, back refused with a toast asking the user to upgrade
     * to the latest version, and the download made in the tip screen behind a progress dialog that
     * reaches 100 before the install.
     */
    @Test
    public void forcedUpdateRefusesBackDownloadsWithProgressAndInstalls() throws Exception {
        UpdateTipActivity tip = show(offer(true));
        Button only = tip.findViewById(R.id.later_btn);
        assertEquals("确定", only.getText().toString());
        assertFalse(tip.findViewById(R.id.confirm_btn).isShown());
        tip.onBackPressed();
        assertFalse(tip.isFinishing());
        assertEquals("请升级至最新版本", ShadowToast.getTextOfLatestToast());

        only.performClick();
        // Forced downloads run in the activity, not in UpdateService, and show their progress
        // here.
        assertTrue(tip.progressDialog.isShowing());
        UpdateTipActivity shown = tip;
        StandIn.waitFor(() -> shown.downloadFinished);
        assertEquals(100, tip.progressDialog.getProgress());
        // The install is started from the activity, so it is read from the activity's shadow, not
        // the application's.
        assertInstalls(shadowOf(tip).getNextStartedActivity(), tip.updateInfo.md5);
    }

    /**
     * Forced download against a stopped server: the screen finishes itself with the toast saying
     * the download failed and to try later, and never marks the download done.
     */
    @Test
    public void forcedDownloadFailureClosesWithItsToast() throws Exception {
        UpdateTipActivity tip = show(offer(true));
        // Stopping the server after the offer is shown makes the download request fail.
        standIn.server().stop();
        tip.findViewById(R.id.later_btn).performClick();
        StandIn.waitFor(tip::isFinishing);
        assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(tip.downloadFinished);
    }

    @Test
    public void downloadsWhoseMd5IsNotTheOffersAreNotInstalled() throws Exception {
        Intent offered = offer(true);
        // Takes the offer out of the intent and gives it an MD5 that the downloaded file is
        // expected not to have, unforced first.
        UpdateInfo info = (UpdateInfo) offered.getSerializableExtra("data");
        info.md5 = "0123456789abcdef0123456789abcdef";
        info.forced = false;
        show(new Intent(offered).putExtra("data", info)).findViewById(R.id.later_btn).performClick();
        // The service downloads the APK but, its MD5 not matching, starts no install.
        runService();
        assertNull(shadowOf(app).getNextStartedActivity());

        // forced: the cached APK and a new download fail the check alike
        info.forced = true;
        // The service's download now sits at the download path, so the forced screen meets it
        // first.
        UpdateTipActivity tip = show(new Intent(offered).putExtra("data", info));
        tip.findViewById(R.id.later_btn).performClick();
        StandIn.waitFor(tip::isFinishing);
        assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
