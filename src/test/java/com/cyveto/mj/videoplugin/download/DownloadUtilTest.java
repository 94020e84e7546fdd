package com.cyveto.mj.videoplugin.download;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.cyveto.mj.videoplugin.ui.view.ProgressBarView;
import com.cyveto.zenralia.sdk.download.service.MjDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.FileApi;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    @Test
    public void headerShowsNotDownloadedThenPercentThenDone() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ProgressBarView header = new ProgressBarView(app);
        final List<String> shown = new ArrayList<String>();
        header.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // the singleton of an earlier test in this JVM holds that test's application and files dir
        java.lang.reflect.Field instance = DownloadUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DownloadUtil util = DownloadUtil.getInstance(app);
        util.addView(header, 1);
        util.refreshStatus();
        assertEquals("下载魔镜VR应用", header.getText().toString());

        header.performClick();
        assertEquals("开始下载魔镜VR应用", ShadowToast.getTextOfLatestToast());
        assertEquals("下载中 0%", header.getText().toString());
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MjDownloadService.class, intent).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !"下载完成，点击安装".equals(header.getText().toString()); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载完成，点击安装", header.getText().toString());

        List<Integer> percents = new ArrayList<Integer>();
        Pattern downloading = Pattern.compile("下载中 (\\d+)%");
        for (String text : shown) {
            Matcher m = downloading.matcher(text);
            if (m.matches()) {
                percents.add(Integer.valueOf(m.group(1)));
            }
        }
        assertTrue("percentages shown: " + shown, percents.size() >= 3 && percents.get(percents.size() - 2) > 0);
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.get(i) >= percents.get(i - 1));
        }
        File apk = new File(app.getExternalFilesDir(null), DownloadUtil.APP_FILE);
        assertArrayEquals(FileApi.get("/files/ZenraliaVR.apk"), Files.readAllBytes(apk.toPath()));

        // every registered view gets the state
        ProgressBarView other = new ProgressBarView(app);
        util.addView(other, 2);
        util.refreshStatus();
        assertEquals("下载完成，点击安装", other.getText().toString());
    }
}
