/*
 * Runs StartActivity against a server started per test through StartActivityTest.startServer with
 * the version code the test chooses, so each test decides whether the check at start finds
 * something newer. checkForUpdate opens the support page and clicks the version entry, then waits
 * for a toast or a dialog; awaitUpdateDialog waits for a dialog to show. The download is followed
 * through Robolectric's DownloadManager shadow and completion broadcasts. The error log is a file
 * under the native side's system path, which a failed check keeps and a later start uploads.
 */
package com.brivato.android;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brivato.AppTestSupport;
import com.brivato.AppUpdateManager;
import com.brivato.ApplicationStone;
import com.brivato.sharedpreferences.AppSharedPreferences;
import com.brivato.standin.ServerStandIn;
import com.gjsglk.gogj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version update from the support page, the download's completion and the error log. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private ApplicationStone app;
    private File errorLog;

    @Before
    public void setUp() throws Exception {
        app = ApplicationStone.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The native layer's system path plus ERROR_LOG_NAME; writeErrorLog and the upload test
        // both work on this file.
        errorLog = new File(app.getJNIMethodCall().GetSysPath() + AppUpdateManager.ERROR_LOG_NAME);
    }

    @After
    public void tearDown() throws Exception {
        // server is assigned in each test rather than in setUp, as each test picks its version
        // code.
        server.stop();
        // failedCheck points https.proxyPort at a dead port; clearing both properties keeps that
        // from reaching the next test.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private StartActivity startWithServerOffering(int versionCode) throws Exception {
        server = StartActivityTest.startServer(folder.getRoot(), versionCode);
        // The check at start begins once the activity is up; newerVersion awaits its dialog right
        // after this returns.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static Dialog awaitUpdateDialog() throws Exception {
        // The latest dialog may be an old, dismissed one, so the wait needs one that is showing,
        // with a limit of 5000.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static void checkForUpdate(StartActivity activity) throws Exception {
        activity.findViewById(R.id.radioButtonSupportPage).performClick();
        activity.findViewById(R.id.linearLayoutVersionUpdate).performClick();
        // Either outcome ends the wait: a toast when nothing is newer or the check failed, a
        // dialog when a newer version is offered.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() != null, 5000);
    }

    private void writeErrorLog() throws Exception {
        // Overwrites any earlier log with one dated line, so the failed-check test can see the
        // file survive.
        FileOutputStream out = new FileOutputStream(errorLog);
        out.write("2024-05-01 10:00:00 loaded plan.dwg\n".getBytes());
        out.close();
    }

    @Test
    public void newerVersionIsOfferedAndItsDownloadOpensTheInstaller() throws Exception {
        StartActivity activity = startWithServerOffering(2);
        Dialog atStart = awaitUpdateDialog();
        // Button B dismisses the offer made at start.
        atStart.findViewById(R.id.buttonDialogB).performClick();
        assertFalse(atStart.isShowing());

        // Forgets the dismissed dialog, or checkForUpdate's wait would end at once because
        // getLatestDialog() is not null.
        ShadowDialog.reset();
        checkForUpdate(activity);
        Dialog dialog = awaitUpdateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_dialog_tipText)).getText().toString().contains("1.1"));
        dialog.findViewById(R.id.buttonDialogA).performClick();
        // Accepting stores the DownloadManager id under KEY_DOWNLOAD_ID; 0 is only the default
        // read when nothing was stored.
        long downloadId = AppSharedPreferences.getInstance().getLongValue(AppUpdateManager.KEY_DOWNLOAD_ID, 0);
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(downloadId);
        assertEquals(Uri.parse("http://update.example/download/cadviewer-1.1.apk"), shadowOf(request).getUri());

        // A failed download has no file to install; once DownloadManager finishes, only the
        // stored download opens the installer.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A successful download under another id, downloadId + 1, must also be ignored, so only
        // the stored id counts.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        // With the stored id and a successful status, the installer starts as ACTION_VIEW of an
        // APK with read access granted to its URI.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void manualCheckWithNothingNewerSaysSoAndTheCheckAtStartStaysSilent() throws Exception {
        StartActivity activity = startWithServerOffering(1);
        checkForUpdate(activity);
        assertEquals(activity.getString(R.string.UMAlreadyNewVersion), ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the check at start with code 1 said nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedCheckIsToldOnlyWhenManualAndKeepsTheErrorLog() throws Exception {
        writeErrorLog();
        server = StartActivityTest.startServer(folder.getRoot(), 2);
        // Binding port 0 takes a free port, and closing it leaves a port with nothing listening,
        // so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Set after startServer, so the https proxy port the check uses is the closed one and the
        // check fails.
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        checkForUpdate(activity);
        assertEquals(activity.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        // One toast only: the check at start failed silently.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(errorLog.exists());
    }

    @Test
    public void aRefusedDrawingsErrorLineIsUploadedAtTheNextStartAndDeletedOnceAccepted() throws Exception {
        File garbage = folder.newFile("garbage.dwg");
        // LoadOcfFile returns 1 for the unreadable file; that failed load is what leaves the
        // "cannot read drawing" line checked below.
        assertEquals(1, app.getJNIMethodCall().LoadOcfFile(0, garbage.getPath(), 0, 0));
        startWithServerOffering(1);
        // The log is deleted once the server accepts it, so its absence marks the upload as done.
        AppTestSupport.idleUntil(() -> !errorLog.exists(), 5000);
        assertEquals(1, server.getReceivedErrorLogs().size());
        // Only the ending of the line is compared, since its beginning varies.
        assertTrue(server.getReceivedErrorLogs().get(0).endsWith(" cannot read drawing " + garbage.getPath() + "\n"));
    }
}
