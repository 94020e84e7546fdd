/*
 * Drives MainActivity under Robolectric against a local server reached through StandInServer.
 * VideoApi exposes the click reports that server recorded, and FileApi the file bytes it served.
 * start launches the screen with a connect status, the four mode names and modeIndex -1, then
 * drains the main looper so work posted during setup runs. findText searches the view tree for
 * exact text, and status reads the connection label. The tests cover the video list and its click
 * report, the VR app download and install, the mode dialog and its broadcast, the offline
 * broadcast, and the no-network layout. The @After hook clears FileProvider's static cache between
 * tests.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.mj.videoplugin.R;
import com.cyveto.mj.videoplugin.download.DownloadUtil;
import com.cyveto.zenralia.sdk.download.service.MjDownloadService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.FileApi;
import standin.StandInServer;
import standin.VideoApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are passed as modeData. The dialog test expects one list item per entry, so 4.
     */
    static final String[] MODES = {"运动模式", "椅上瑜伽", "休憩促眠", "设备复位"};

    /**
     * The tests treat connectStatus 1 as connected. modeIndex -1 is the same value the offline
     * broadcast sends.
     */
    static ActivityController<MainActivity> start(int connectStatus) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("connectStatus", connectStatus);
        intent.putExtra("modeData", MODES);
        intent.putExtra("modeIndex", -1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Depth-first in child order, returning the first TextView whose whole text equals the
     * argument. A leaf that is neither a match nor a ViewGroup yields null, and so does a search
     * with no match.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.app_connect_status)).getText().toString();
    }

    @Test
    public void listFromDataFileAndClickReportsAndOpensDetail() throws Exception {
        // The server is started before the activity, so the list request made during setup finds
        // it running.
        StandInServer.start();
        MainActivity activity = start(1).get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list_recyle);
        // The adapter counts one header row, which holds main_progressbar, plus one row per video
        // in the served data file.
        assertEquals("header plus the 4 videos of the data file", 5, list.getAdapter().getItemCount());
        assertEquals("设备已连接", status(activity));
        View title = findText(list, "海底世界");
        assertNotNull("first video shown", title);
        assertNotNull(findText(list, "全景潜入珊瑚礁"));
        assertNotNull("header with the download bar", activity.findViewById(R.id.main_progressbar));

        ((View) title.getParent()).performClick();
        // The title's parent row is clicked, as a tap on the row would be. The detail intent must
        // carry the video's id and title inside key_intent_bundle.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MJVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        Bundle bundle = detail.getBundleExtra("key_intent_bundle");
        assertEquals("1001", bundle.getString("key_intent_resid"));
        assertEquals("海底世界", bundle.getString("key_intent_title"));

        // The click report is checked by polling VideoApi.reports() every 50 ms for up to 10 s
        // until an entry with videoid 1001 is present. When several entries match, the loop keeps
        // the last one.
        JsonObject report = null;
        for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end; ) {
            for (JsonObject each : VideoApi.reports()) {
                if ("1001".equals(each.get("videoid").getAsString())) {
                    report = each;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("click reported to the report server", report);
        assertEquals("click", report.get("etype").getAsString());
        assertEquals("vrlist_res", report.get("clickpos").getAsString());

        activity.findViewById(R.id.app_title_back_imagebtn).performClick();
        assertTrue(activity.isFinishing());
        // Finishing through the back button must leave RESULT_OK as the result code.
        assertEquals("device tab never gets 1001", Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * FileProvider keeps the roots it made from the files dirs of the first test in this JVM that
     * asked it for a URI; each test has dirs of its own.
     */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of the support FileProvider, so it can only be reached
        // by reflection. get(null) reads the static value, and clearing the map makes the next URI
        // request build its roots from the current test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void headerDownloadsTheVrAppThenATapInstallsIt() throws Exception {
        StandInServer.start();
        // the singleton of an earlier test in this JVM holds that test's application and files dir
        Field instance = DownloadUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        forgetFileProviderRoots();
        MainActivity activity = start(1).get();
        TextView header = (TextView) activity.findViewById(R.id.main_progressbar);
        // Every text the header shows is recorded in order, so the progress steps can be checked
        // after the download ends. Only afterTextChanged records anything.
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
        // The header starts with its idle download text.
        assertEquals("下载魔镜VR应用", header.getText().toString());

        header.performClick();
        assertEquals("开始下载魔镜VR应用", ShadowToast.getTextOfLatestToast());
        // The click only asks for MjDownloadService to be started, and Robolectric does not run
        // it. The test therefore builds the service from that very intent and delivers the start
        // command itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MjDownloadService.class, service).create().startCommand(0, 1);
        // The loop waits up to 20 s, idling the main looper every 20 ms so progress posted from
        // the download reaches the header, and stops as soon as the finished text appears.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !"下载完成，点击安装".equals(header.getText().toString()); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("下载完成，点击安装", header.getText().toString());
        List<Integer> percents = new ArrayList<Integer>();
        // Only texts of the exact form with a number and a percent sign contribute a percentage;
        // every other text is skipped.
        Pattern downloading = Pattern.compile("下载中 (\\d+)%");
        for (String text : shown) {
            Matcher m = downloading.matcher(text);
            if (m.matches()) {
                percents.add(Integer.valueOf(m.group(1)));
            }
        }
        // At least three steps are required, and the second-to-last must be above zero, so the bar
        // moved before finishing. For example, [0, 40, 100] passes but [0, 0, 100] fails. The loop
        // below also rejects any drop, such as 40 followed by 30.
        assertTrue("percentages shown: " + shown, percents.size() >= 3 && percents.get(percents.size() - 2) > 0);
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.get(i) >= percents.get(i - 1));
        }

        // A tap after completion must start a view intent for the APK MIME type that grants read
        // permission on its data URI.
        header.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is read through the content resolver, which only works if the FileProvider roots
        // point at this test's files dir. The bytes must equal the file the server served.
        InputStream apk = activity.getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = apk.read(buffer)) > 0; ) {
            read.write(buffer, 0, n);
        }
        apk.close();
        assertArrayEquals(FileApi.get("/files/ZenraliaVR.apk"), read.toByteArray());
    }

    @Test
    public void programPickSendsMassageWithItsIndex() {
        final List<Integer> sent = new ArrayList<Integer>();
        // The receiver is registered on the application before the activity starts, so every
        // ACTION_MASSAGE broadcast is caught, and each one's modeIndex extra is recorded.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getExtras().getInt("modeIndex"));
            }
        }, new IntentFilter(MainActivity.ACTION_MASSAGE));
        MainActivity activity = start(1).get();
        activity.findViewById(R.id.app_list_bottom_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        // Item 2 is the third mode name. After idling delivers the broadcast, exactly one
        // broadcast carrying index 2 must have arrived.
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2]", sent.toString());
    }

    @Test
    public void offlineBroadcastChangesStatusAndStopsPicks() {
        final List<Integer> sent = new ArrayList<Integer>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getExtras().getInt("modeIndex"));
            }
        }, new IntentFilter(MainActivity.ACTION_MASSAGE));
        MainActivity activity = start(1).get();
        // This broadcast must switch the label to the offline text once the main looper has run
        // the activity's receiver.
        Intent offline = new Intent(MainActivity.ACTION_APP_TO_PLUGIN);
        offline.putExtra("connectStatus", 0);
        offline.putExtra("modeIndex", -1);
        activity.sendBroadcast(offline);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备未联网", status(activity));

        activity.findViewById(R.id.app_list_bottom_btn).performClick();
        // Picking any mode while offline must show a toast with that offline text and send no
        // ACTION_MASSAGE broadcast at all.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备未联网", ShadowToast.getTextOfLatestToast());
        assertTrue("nothing sent to an offline chair", sent.isEmpty());
    }

    @Test
    public void netReceiverShowsNoNetworkAfterItsFirstBroadcast() {
        MainActivity activity = start(1).get();
        View noNetwork = activity.findViewById(R.id.layout_no_network);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the first connectivity broadcast must leave the no-network
        // layout hidden and the second must show it. Neither may start another screen.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first broadcast is skipped", View.GONE, noNetwork.getVisibility());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, noNetwork.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
