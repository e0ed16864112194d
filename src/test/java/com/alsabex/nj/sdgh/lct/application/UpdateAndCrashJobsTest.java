/*
 * Robolectric tests for the update offer, the APK download and the crash handler, using version
 * data set in the fake server's store. tapUpdateNow opens the login screen, accepts the update
 * dialog and returns the DownloadService start request. runDownload runs that service and returns
 * the activity it opens. The tests compare the download URL, the installer Intent and the saved
 * file with the store's data. The crash test calls the installed default handler directly and
 * reads the log file it writes.
 */
package com.alsabex.nj.sdgh.lct.application;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alsabex.nj.sdgh.lct.AppTestBase;
import com.alsabex.nj.sdgh.lct.R;
import com.alsabex.nj.sdgh.lct.activity.login.HomeMenu;
import com.alsabex.nj.sdgh.lct.activity.login.LoginActivity;
import com.alsabex.nj.sdgh.lct.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndCrashJobsTest extends AppTestBase {

    /** Opens the login screen, waits for the update offer and taps "立即更新"; returns the download request. */
    private static Intent tapUpdateNow() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The update offer appears only after the version answer arrives, so the wait is for a
        // showing AlertDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即更新", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the button is tapped a ProgressDialog takes over as the latest dialog while the
        // download runs.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Started services are drained in order until DownloadService is found; if none is found
        // the method fails.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        throw new AssertionError("DownloadService not started");
    }

    /** Runs the download service and returns the activity it opens. */
    private static Intent runDownload(Intent service) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The empty loop drains activities started earlier, so the one returned below is the one
        // the download opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the login screen opened before
        }
        // The service is created and then given the start request, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The progress dialog closes when the download ends, on success or failure. If nothing was
        // opened, the result is null.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void updateNowDownloadsThePackageAndOpensTheInstaller() throws Exception {
        server.store().setServerVersion("V3.6", "1", "0", "新版本", "");
        Intent service = tapUpdateNow();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(service.getStringExtra("app_url").startsWith(server.baseUrl()));

        Intent install = runDownload(service);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("LCTCode.apk", apk.getName());
        // The file at the installer's URI is named LCTCode.apk and holds exactly the bytes the
        // server serves.
        assertArrayEquals(server.store().files.get("LCTCode.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void downUrlIsUsedAndAMissingFileGivesAToast() throws Exception {
        server.store().setServerVersion("V3.6", "1", "0", "新版本", "");
        server.store().downUrl = server.baseUrl() + "download/LCTCode.apk";
        // With downUrl pointing at the file itself, that URL is used exactly as given.
        assertEquals(server.store().downUrl, tapUpdateNow().getStringExtra("app_url"));

        server.store().downUrl = "http://127.0.0.1:" + server.port() + "/mpm-view";
        server.store().apkAddress = "download/missing.apk";
        Intent service = tapUpdateNow();
        // With downUrl ending at a path, the URL becomes downUrl + "/" + apkAddress. The file is
        // missing there, so no installer opens and a failure toast is shown.
        assertEquals(server.store().downUrl + "/download/missing.apk", service.getStringExtra("app_url"));
        assertEquals(null, runDownload(service));
        assertEquals("船闸通下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckOnTheMainMenuOffersTheUpdate() throws Exception {
        server.store().setServerVersion("V3.5", "0", "0", "", "");
        server.store().downUrl = null;
        HomeMenu menu = loginAs(R.id.login_cm, "lujining1001", "123456");
        Dialog before = ShadowDialog.getLatestDialog();
        // up to date: the broadcast shows nothing
        menu.sendBroadcast(new Intent().setAction("action.checkVersion"));
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());

        server.store().setServerVersion("V3.6", "1", "1", "新版本", "");
        menu.sendBroadcast(new Intent().setAction("action.checkVersion"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // With these version arguments the offer shows the store's message and hides its negative
        // button.
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent service = shadowOf(menu).getNextStartedService();
        while (!DownloadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(menu).getNextStartedService();
        }
        // With downUrl null, the URL is the base URL plus "/" plus apkAddress.
        assertEquals(server.baseUrl() + "/" + server.store().apkAddress, service.getStringExtra("app_url"));
    }

    @Test
    public void crashIsLoggedAndApologised() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Starting the login screen installs CrashExHandler as the default handler for uncaught
        // exceptions.
        assertTrue(handler instanceof CrashExHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));

        // The handler opens CrashDialog, passing the path of a log file that holds the exception's
        // type and message.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashDialog.class.getName(), intent.getComponent().getClassName());
        String log = new String(Files.readAllBytes(new File(intent.getStringExtra("filePath")).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.IllegalStateException: test crash"));

        CrashDialog dialog = Robolectric.buildActivity(CrashDialog.class, intent).setup().get();
        assertEquals("系统异常，请联系管理员！对给您带来的不便，表示深深的抱歉！",
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }
}
