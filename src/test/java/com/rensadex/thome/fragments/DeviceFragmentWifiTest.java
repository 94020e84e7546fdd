/*
 * Drives the home screen's device tab against StandInServer and a simulated Wi-Fi chair under
 * Robolectric, checking the chair's status popup, re-pairing of an offline chair and the hand-off
 * to the VR plugin. setUp starts both, registers a user, and writes that user's token, login flag
 * and the chair's MAC into the "thome" preferences before any activity is built; it also fakes a
 * Wi-Fi connection whose address is the chair's IP. Each test opens HomeActivity through openHome
 * and taps the chair through tapChair. Replies arrive on other threads, so every check goes
 * through waitUntil, which keeps idling the main looper until a condition holds or 12 seconds
 * pass.
 */
package com.rensadex.thome.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.mj.videoplugin.ui.activity.MainActivity;
import com.rensadex.thome.DistributionActivity;
import com.rensadex.thome.GuideDistributionActivity;
import com.rensadex.thome.HintActivity;
import com.rensadex.thome.HomeActivity;
import com.rensadex.thome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import standin.AccountApi;
import standin.DeviceApi;
import standin.StandInServer;
import standin.WifiChair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, device tab side: the RT8610S through the cloud API (status, pairing result, VR programs, poll). */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentWifiTest {
    /**
     * Read from the system property "standin.ip", or the loopback address if it is unset; setUp
     * uses the same value to start the chair and as the faked Wi-Fi address.
     */
    private final String ip = System.getProperty("standin.ip", "127.0.0.1");
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WifiChair.start(ip);
        // a user who added the Wi-Fi chair earlier
        AccountApi.User user = AccountApi.addUser("13900139000", "王先生");
        // The same preferences file is read back in the pairing test to see whether the chair's
        // NAME was written again; the MAC goes into both ADDRESS and PRODUCT.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("thome", Context.MODE_PRIVATE);
        prefs.edit().putString("token", user.token).putBoolean("isLogin", true).putString("NAME", "RT8610S")
                .putString("ADDRESS", WifiChair.MAC).putString("PRODUCT", WifiChair.MAC).commit();
        // The static token on HintActivity is set as well as the preference, so code reading
        // either one sees the same user.
        HintActivity.token = user.token;
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is wrapped in double quotes, the form WifiManager uses for text SSIDs; it is
        // the same network name the online test passes to DeviceApi.setOnline.
        shadowOf(info).setSSID("\"TaijiaHome\"");
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Idles once before the first check so work already posted runs, then sleeps 50 ms and idles
     * again between checks. The deadline is asserted only while the condition is still false, so a
     * condition that comes true exactly at the limit still passes.
     */
    private static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 12000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The home screen, once its start-up update check has answered (same version). */
    private static HomeActivity openHome() throws Exception {
        // Toasts from earlier tests are cleared so that showedToast can only match this screen's
        // own update check.
        ShadowToast.reset();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("the update check", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("已是最新版本");
            }
        });
        return home;
    }

    /** Taps the chair on the device tab and returns the status popup's title. */
    private static String tapChair(final HomeActivity home) throws Exception {
        // Each call therefore costs just over a second, which keeps two taps in one test, as in
        // the pairing test, from being dropped.
        Thread.sleep(1001); // taps within one second are ignored
        home.findViewById(R.id.added_devices).performClick();
        waitUntil("the status popup", new Callable<Boolean>() {
            public Boolean call() {
                // The popup field stays null until the fragment has its status reply, so its
                // appearing is the signal that the title is set.
                return home.deviceFragment.dropPopupWindows != null;
            }
        });
        return ((TextView) home.deviceFragment.dropPopupWindows.getContentView().findViewById(R.id.popup_title)).getText().toString();
    }

    @Test
    public void offlineChairIsPairedAgainThenShownOnline() throws Exception {
        // The chair is marked offline with no network name, which should give the offline title
        // when it is tapped.
        DeviceApi.setOnline(WifiChair.MAC, false, null);
        HomeActivity home = openHome();
        assertEquals("当前设备不在线", tapChair(home));
        // In the offline popup the first button starts the pairing guide; the intent is captured
        // so its result can be sent back later.
        home.deviceFragment.dropPopupWindows.getContentView().findViewById(R.id.popup_first_btn).performClick();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideDistributionActivity.class.getName(), guide.getComponent().getClassName());

        // Robolectric starts no activity by itself, so the guide is built from the captured intent
        // and the pairing screen is built on its own after it.
        Robolectric.buildActivity(GuideDistributionActivity.class, guide).setup();
        final DistributionActivity pairing = Robolectric.buildActivity(DistributionActivity.class).setup().get();
        ((EditText) pairing.findViewById(R.id.wifi_psw)).setText("12345678");
        // With the Wi-Fi password entered, config_next starts pairing; the pairing activity
        // finishing on its own marks the chair's reply.
        pairing.findViewById(R.id.config_next).performClick();
        waitUntil("the chair's reply", new Callable<Boolean>() {
            public Boolean call() {
                return pairing.isFinishing();
            }
        });
        // the result DistributionActivity leaves goes (forwarded) to the device tab that opened the guide
        prefs.edit().remove("NAME").commit();
        // Because NAME was removed just before, the assertion below passes only if handling this
        // forwarded result writes the chair's name again.
        shadowOf(home).receiveResult(guide, shadowOf(pairing).getResultCode(), shadowOf(pairing).getResultIntent());
        assertEquals("RT8610S", prefs.getString("NAME", ""));

        // The open popup is closed before the chair is tapped a second time, which should now show
        // the online title.
        home.deviceFragment.dropPopupWindows.getContentView().findViewById(R.id.upload_cancel).performClick();
        assertEquals("当前设备在线", tapChair(home));
    }

    @Test
    public void vrProgramsRunOnTheChairAndThePollReportsItOffline() throws Exception {
        // Online on the same network name as the faked SSID, so the tab reports the chair as
        // connected.
        DeviceApi.setOnline(WifiChair.MAC, true, "TaijiaHome");
        HomeActivity home = openHome();
        assertEquals("当前设备在线", tapChair(home));
        // In the online popup the second button starts the VR plugin's activity; the looper is
        // idled so any start that was posted runs first.
        home.deviceFragment.dropPopupWindows.getContentView().findViewById(R.id.popup_second_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent vr = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), vr.getComponent().getClassName());
        // connectStatus 1 means connected; the default -1 would show the extra was never put.
        assertEquals(1, vr.getIntExtra("connectStatus", -1));
        assertEquals("运动模式", vr.getStringArrayExtra("modeData")[0]);

        // programs picked in VR reach the chair through the cloud
        MainActivity.sendMassage(home, 1);
        // Program 1, sent the way the plugin sends it, should reach the chair as "yoga_chair"
        // according to DeviceApi.program.
        waitUntil("yoga started", new Callable<Boolean>() {
            public Boolean call() {
                return "yoga_chair".equals(DeviceApi.program(WifiChair.MAC));
            }
        });
        // Program 9 should clear the chair's program, so DeviceApi.program returns null.
        MainActivity.sendMassage(home, 9);
        waitUntil("the chair stopped", new Callable<Boolean>() {
            public Boolean call() {
                return DeviceApi.program(WifiChair.MAC) == null;
            }
        });
        // PLAIN holds the requests StandInServer received in plain text; the chair's start
        // request, which carries the token, must not appear among them.
        assertTrue("the token travels encrypted", !StandInServer.PLAIN.contains("web.vendor.example/api/rthome/1.3/devices/" + WifiChair.MAC + "/start"));

        // the 5 s poll tells the plugin once the chair is offline
        WifiChair.powerOff();
        // Every broadcast the application has sent is scanned for the plugin action with
        // connectStatus 0; the 12-second limit leaves room for more than one poll.
        waitUntil("the offline broadcast", new Callable<Boolean>() {
            public Boolean call() {
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("com.cyveto.mj.videoplugin.action.MASSAGE_APP_TO_PLUGIN".equals(sent.getAction())
                            && sent.getIntExtra("connectStatus", -1) == 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        shadowOf(home).receiveResult(vr, 0, null); // back from VR ends the poll
    }

    @Test
    public void offlineChairOpensVrWithoutConnection() throws Exception {
        // Offline again, but here the second button is tested, which opens VR instead of pairing.
        DeviceApi.setOnline(WifiChair.MAC, false, null);
        HomeActivity home = openHome();
        tapChair(home);
        home.deviceFragment.dropPopupWindows.getContentView().findViewById(R.id.popup_second_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("设备未联网"));
        // Even offline the VR activity starts, carrying connectStatus 0.
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("connectStatus", -1));
    }
}
