/*
 * Tests the update flow. Opening HomeActivity makes its device tab ask UpdateApi for the latest
 * version, and a newer version brings up a notice dialog whose submit starts a download shown in a
 * progress dialog. setUp resets Updateutil's static fields and fakes an installed 0.9 build signed
 * with UpdateApi's certificate, so each test changes one input: the installed signature, the
 * version or whether the server can be reached. waitForEnd waits for the download dialog to close
 * and returns the install Intent, if any.
 */
package com.rensadex.thome.Utils;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import standin.StandInServer;
import standin.UpdateApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the update check of the device tab and the flow in Updateutil. */
@RunWith(RobolectricTestRunner.class)
public class UpdateutilTest {
    /**
     * The package manager's own mutable record for this app, so edits to it change the installed
     * version and signer the app sees.
     */
    private PackageInfo installed;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // down is static and shared, so it is reset here as well as in the finally of the test
        // that sets it.
        UpdateApi.down = false;
        // Mounted external storage is where the downloaded APK is saved, under ToJia.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a fresh app process, built 0.9 and signed with the build key
        Updateutil.Neturl = Updateutil.Netdescription = Updateutil.Netversion = null;
        installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // 0.9 is older than the version the server offers, so the check offers an update unless a
        // test raises this.
        installed.versionName = "0.9";
        installed.signatures = new Signature[]{new Signature(UpdateApi.certificate().getEncoded())};
    }

    /** Opens the home screen, whose device tab checks for an update, and waits for the answer. */
    private HomeActivity check() throws Exception {
        ShadowToast.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The loop ends only on an answer: when the notice dialog or any toast appears. The
        // assertion inside fails after 10 s, and ShadowToast.reset above keeps an earlier toast
        // from ending the wait early.
        for (long end = System.currentTimeMillis() + 10000; notice() == null && ShadowToast.shownToastCount() == 0; ) {
            assertTrue("an answer to the update check", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    private static Dialog notice() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a showing NewDialog whose content text begins with the fixed prefix counts,
            // which tells the update notice apart from other dialogs. A dialog without the content
            // view is skipped before the cast.
            if (dialog instanceof NewDialog && dialog.isShowing() && dialog.findViewById(R.id.content) != null
                    && ((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("新版本")) {
                return dialog;
            }
        }
        return null;
    }

    private Dialog startDownload() throws Exception {
        check();
        Dialog notice = notice();
        // The notice must show the description the check stored in Updateutil.Netdescription.
        assertEquals(Updateutil.Netdescription, ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.findViewById(R.id.submit).performClick();
        // After submit, the latest dialog is the download progress dialog.
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        return download;
    }

    private Intent waitForEnd(Dialog download) throws Exception {
        // Waits up to 15 s, after which assertFalse fails if the dialog is still showing.
        for (long end = System.currentTimeMillis() + 15000; download.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(download.isShowing());
        // the install, if any (the home screen also asks for permissions)
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Started activities are drained in order and any that are not ACTION_VIEW are
            // skipped. A null result means no install was started.
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstall() throws Exception {
        Dialog download = startDownload();
        ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
        Intent install = waitForEnd(download);
        // Progress above 90 shows the bar was advanced through the download.
        assertTrue(progress.getProgress() > 90);
        File apk = new File(Environment.getExternalStorageDirectory(), "ToJia/taijia1.0.apk");
        assertEquals(UpdateApi.apk().length(), apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install Uri is a content Uri under this authority rather than a file path, and the
        // read-grant flag lets the installer open it.
        assertEquals("com.rensadex.thome.fragments.DeviceFragment", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the Uri back through the ContentResolver checks that it serves the whole saved
        // file.
        InputStream shared = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData());
        assertEquals(apk.length(), shared.available());
        shared.close();
    }

    @Test
    public void cancelStopsTheDownloadWithoutInstall() throws Exception {
        Dialog download = startDownload();
        // 300 ms lets the download begin before cancel. The file left behind must then be shorter
        // than the full APK.
        Thread.sleep(300);
        download.findViewById(R.id.cancel_quxiao).performClick();
        assertNull(waitForEnd(download));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ToJia/taijia1.0.apk").length() < UpdateApi.apk().length());
    }

    @Test
    public void anApkSignedByAnotherKeyIsNotInstalled() throws Exception {
        // A signature that does not match the APK makes the downloaded file fail the signer check,
        // so waitForEnd must find no ACTION_VIEW.
        installed.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertNull(waitForEnd(startDownload()));
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // With 1.0 installed, equal to the offered version, there is no notice, only the
        // up-to-date toast.
        installed.versionName = "1.0";
        check();
        assertNull(notice());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerDoesNotCrash() throws Exception {
        // With the server marked down, the check fails and a network-error toast is expected. The
        // finally restores the flag even if an assertion fails.
        UpdateApi.down = true;
        try {
            check();
            assertNull(notice());
            assertEquals("网络异常，无法获取新版本信息", ShadowToast.getTextOfLatestToast());
        } finally {
            UpdateApi.down = false;
        }
    }

    @Test
    public void versionsCompareBySegments() {
        // isUpdate(a, b) must be true only when a is newer than b, so equal versions and an older
        // a both give false.
        assertTrue(Updateutil.isUpdate("1.0.1", "1.0.0"));
        assertTrue(Updateutil.isUpdate("1.1", "1.0"));
        assertFalse(Updateutil.isUpdate("1.0", "1.0"));
        assertFalse(Updateutil.isUpdate("0.9", "1.0"));
        // Comparing 2.0 with 1.10 segment by segment is settled on the first segment, 2 against 1.
        assertTrue("a major release against a two-digit minor", Updateutil.isUpdate("2.0", "1.10"));
    }
}
