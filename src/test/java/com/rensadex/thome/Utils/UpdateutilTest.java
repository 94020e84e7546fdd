package com.rensadex.thome.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensadex.thome.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;
import standin.UpdateApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the update flow in Updateutil (notice, download with progress and cancel, checked install). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApkDataSource.class)
public class UpdateutilTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the phone runs an older build signed with the build key
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        installed.versionName = "0.9";
        installed.signatures = new Signature[]{new Signature(UpdateApi.certificate().getEncoded())};
        // what the update check stores (DeviceFragment.getNetVersion)
        InputStream in = new URL("http://10.0.70.190:7001/app/update").openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        JSONObject json = new JSONObject(bytes.toString("UTF-8"));
        Updateutil.Netversion = json.getJSONObject("data").getString("version");
        Updateutil.Netdescription = json.getJSONObject("data").getString("description");
        Updateutil.Neturl = json.getString("url");
    }

    private Dialog startDownload() {
        assertTrue(Updateutil.isUpdate(Updateutil.Netversion, Updateutil.getVersionCode(activity)));
        Updateutil.showNoticeDialog(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(Updateutil.Netdescription, ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.findViewById(R.id.submit).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download.isShowing());
        return download;
    }

    private Intent waitForEnd(Dialog download) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; download.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(download.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newerVersionDownloadsAndOpensTheInstall() throws Exception {
        Dialog download = startDownload();
        ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
        Intent install = waitForEnd(download);
        assertTrue(progress.getProgress() > 90);
        File apk = new File(Environment.getExternalStorageDirectory(), "ToJia/taijia1.0.apk");
        assertEquals(UpdateApi.apk().length(), apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.rensadex.thome.fragments.DeviceFragment", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream shared = activity.getContentResolver().openInputStream(install.getData());
        assertEquals(apk.length(), shared.available());
        shared.close();
    }

    @Test
    public void cancelStopsTheDownloadWithoutInstall() throws Exception {
        Dialog download = startDownload();
        Thread.sleep(300);
        download.findViewById(R.id.cancel_quxiao).performClick();
        assertNull(waitForEnd(download));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ToJia/taijia1.0.apk").length() < UpdateApi.apk().length());
    }

    @Test
    public void anApkSignedByAnotherKeyIsNotInstalled() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertNull(waitForEnd(startDownload()));
    }

    @Test
    public void versionsCompareBySegments() {
        assertTrue(Updateutil.isUpdate("1.0.1", "1.0.0"));
        assertTrue(Updateutil.isUpdate("1.1", "1.0"));
        assertFalse(Updateutil.isUpdate("1.0", "1.0"));
        assertFalse(Updateutil.isUpdate("0.9", "1.0"));
    }
}
