/*
 * Tests the in-app update flow against APK bytes served by the mock server. acceptUpdate asks
 * updateApp for version 2 in forced mode, clicks accept and waits for the activity the download
 * ends in. That is the installer when installs are allowed, or the unknown-sources settings page
 * when not. Other tests cover installing later, forgetting the pending file, a checksum mismatch
 * and a version that is not newer.
 */
package com.alnoren.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;

public class UpdatePresenterTest extends AppTestBase {

    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private static final String APK_MD5 = "441f18c45d9c1af892034542fbadd0b7";

    @Before
    public void start() throws Exception {
        // updateApp receives a relative URL, and the server sees it under the /driver-api prefix,
        // so the bytes are registered at that path.
        answers.put("/driver-api/app/latest.apk", new MockResponse().setBody(new okio.Buffer().write(APK)));
    }

    /** Asks for the update and accepts the dialog; answers the activity the download started. */
    private Intent acceptUpdate(String md5) {
        helper.updateApp(activity, true, "/app/latest.apk", "alnoren", 2, md5);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("a forced update offers no cancel", View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local, so a one-slot array carries the started intent out of
        // the polling condition.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private File apk() {
        // The download lands in the app's external Downloads folder, named from the name argument
        // plus .apk.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "alnoren.apk");
    }

    @Test
    public void newerVersionDownloadsChecksAndInstalls() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent install = acceptUpdate(APK_MD5);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The installer gets a content URI through the app's FileProvider authority rather than a
        // file path, and the file on disk must hold the served bytes.
        assertEquals("com.alnoren.main.fileprovider", install.getData().getAuthority());
        assertArrayEquals(APK, Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void withoutInstallLeaveTheApkWaitsForCheckToInstall() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        Intent settings = acceptUpdate(APK_MD5);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // Once installs are allowed, checkUpdateToInstall picks up the pending APK and opens the
        // installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        helper.checkUpdateToInstall();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void resetForgetsThePendingApk() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        acceptUpdate(APK_MD5);
        // resetAppUpdate drops the pending APK, so the later check starts no activity.
        helper.resetAppUpdate();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        helper.checkUpdateToInstall();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongMd5DeletesTheDownload() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // A non-forced request whose checksum does not match the served bytes: the file is deleted
        // and a toast asks for a new download.
        helper.updateApp(activity, false, "/app/latest.apk", "alnoren", 2, "0123456789abcdef0123456789abcdef");
        clickPositive();
        await(() -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(apk().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void versionNotAboveInstalledDownloadsNothing() throws Exception {
        // Version 1 is not above the installed one, so a toast reports the app is current and no
        // dialog or download follows.
        helper.updateApp(activity, false, "/app/latest.apk", "alnoren", 1, APK_MD5);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(request("/app/latest.apk"));
    }
}
