/*
 * Drives Wi-Fi provisioning end to end under Robolectric. setUp starts StandInServer and WifiChair
 * and sets a shadow Wi-Fi connection. openThroughGuide then walks the three guide pages into
 * DistributionActivity. The tests tap the send button and poll with waitFor until the main looper
 * and the background threads have produced a result. One test calls SmartConfigClient directly to
 * check that a listen session can be started again after a timeout or a stop.
 */
package com.rensadex.thome;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.smartconfig.client.SmartConfigClient;
import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;
import com.rensadex.thome.Utils.NetWorkUtil;
import com.rensadex.thome.Utils.UtilsViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import standin.WifiChair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: Wi-Fi provisioning of the RT8610S through the guide pages and SmartConfig. */
@RunWith(RobolectricTestRunner.class)
public class DistributionActivityTest {
    /**
     * The address handed to WifiChair.start and also reported by connectWifi, so both sides agree
     * on it. It can be overridden with the standin.ip system property and defaults to loopback.
     */
    private final String ip = System.getProperty("standin.ip", "127.0.0.1");

    /**
     * Runs before each test: the servers start first so a chair is up before any activity sends.
     * The SSID carries surrounding quotes as Android reports it, and the success test expects the
     * screen to show it without them.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WifiChair.start(ip);
        connectWifi("\"TaijiaHome\"");
    }

    /**
     * Installs a shadow WifiInfo as the WifiManager's connection info. A null ssid leaves the SSID
     * unset, which is how the no-Wi-Fi test makes the app see no network. The inet address is set
     * in every case.
     */
    private void connectWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Polls for up to 10 s. Each round first runs pending main-looper tasks, because work posted
     * from background threads reaches the UI only when the looper idles; it then checks the
     * condition and sleeps 50 ms. If the time runs out it throws AssertionError naming what, so
     * the test fails.
     */
    private static void waitFor(String what, Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Polled by waitFor on every round, so holds() runs many times per wait.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * The bottom button on pages 0 and 1 must move the pager on by one, checked after idling the
     * looper; on page 2 it starts DistributionActivity instead. The started intent must carry
     * FLAG_ACTIVITY_FORWARD_RESULT, and the activity is built from that same intent so it sees
     * what the guide put in it.
     */
    private DistributionActivity openThroughGuide() {
        GuideDistributionActivity guide = Robolectric.buildActivity(GuideDistributionActivity.class).setup().get();
        UtilsViewPager pager = (UtilsViewPager) guide.findViewById(R.id.guidedistribution_id);
        for (int page = 0; page < 2; page++) {
            guide.fragments.get(page).getView().findViewById(R.id.layout_bottom_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + 1, pager.getCurrentItem());
        }
        guide.fragments.get(2).getView().findViewById(R.id.layout_bottom_button).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(DistributionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the result goes back to who opened the guide", (next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Robolectric.buildActivity(DistributionActivity.class, next).setup().get();
    }

    /**
     * Full success path: the SSID is shown without quotes, and the eye toggle reveals the
     * password. The test then sends and waits until the activity finishes. Finishing must come
     * with the success toast, the guide's static instance also finishing, result code 1001 with
     * WifiChair.HOST_NAME as NAME, and the MAC and host name saved under PRODUCT and NAME in the
     * thome preferences.
     */
    @Test
    public void provisioningReachesTheChairAndClosesBothScreens() throws Exception {
        final DistributionActivity activity = openThroughGuide();
        assertEquals("TaijiaHome", ((TextView) activity.findViewById(R.id.wifi_name)).getText().toString());
        EditText password = (EditText) activity.findViewById(R.id.wifi_psw);
        password.setText("12345678");
        // Tapping the eye must drop PasswordTransformationMethod, so the typed password becomes
        // visible.
        activity.findViewById(R.id.imageview_eyes).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.findViewById(R.id.config_next).performClick();
        waitFor("the chair's reply", new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertTrue(GuideDistributionActivity.guideDistributionActivity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals(WifiChair.HOST_NAME, shadowOf(activity).getResultIntent().getStringExtra("NAME"));
        assertEquals(WifiChair.MAC, activity.getSharedPreferences("thome", Context.MODE_PRIVATE).getString("PRODUCT", ""));
        assertEquals(WifiChair.HOST_NAME, activity.getSharedPreferences("thome", Context.MODE_PRIVATE).getString("NAME", ""));
    }

    /**
     * With WifiChair stopped, nothing replies. The send must end in the timeout toast rather than
     * in finishing, and PRODUCT must stay unset. The receive timeout is lowered to 1500 ms so the
     * toast comes well inside waitFor's 10 s. finally restarts the chair even when an assertion
     * fails.
     */
    @Test
    public void noReplyEndsInTheTimeoutToast() throws Exception {
        WifiChair.stop();
        try {
            final DistributionActivity activity = openThroughGuide();
            SmartConfigClient.setRecvTimeOut(1500);
            ((EditText) activity.findViewById(R.id.wifi_psw)).setText("12345678");
            activity.findViewById(R.id.config_next).performClick();
            waitFor("the timeout toast", new Condition() {
                public boolean holds() {
                    return "配网超时，请重新配置".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertFalse(activity.isFinishing());
            assertNull(activity.getSharedPreferences("thome", Context.MODE_PRIVATE).getString("PRODUCT", null));
        } finally {
            WifiChair.start(ip);
        }
    }

    /** A listener that writes down what one listen session reports. */
    static class Session implements RecvListener {
        /**
         * A CopyOnWriteArrayList lets callbacks add entries from another thread while the test
         * thread reads and compares the list.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();

        /**
         * Each callback appends one string, such as "received " plus the MAC, "timeout", or "error
         * 2001". Tests can then compare the whole list in order.
         */
        public void onReceived(NotifyMessage message) {
            events.add("received " + message.getMac());
        }

        public void onReceiveTimeOut() {
            events.add("timeout");
        }

        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    }

    /**
     * Sends the SSID, the password and the local IP, then waits until the given session records
     * anything. It then requires exactly one event, the chair's MAC, so a timeout, an error or a
     * second entry fails the test. The session must already be listening.
     */
    private void sendToTheChair(Session session) throws Exception {
        // A final copy so the anonymous Condition can capture it.
        final Session listening = session;
        SmartConfigClient.send("TaijiaHome", "12345678", NetWorkUtil.getLocalIP(RuntimeEnvironment.getApplication()));
        waitFor("the chair's reply", new Condition() {
            public boolean holds() {
                return !listening.events.isEmpty();
            }
        });
        assertEquals(Arrays.asList("received " + WifiChair.MAC), listening.events);
    }

    /**
     * Uses a 2000 ms receive timeout. First, a session times out on its own, and a new startListen
     * without stopListen must still receive. Then a session stopped after 1000 ms and replaced
     * must report nothing up to 2500 ms after its start, past its own timeout, while the
     * replacement still receives. finally stops listening so no session outlives the test.
     */
    @Test
    public void listeningAgainAfterATimeoutOrAStopGetsAReceiver() throws Exception {
        SmartConfigClient.setRecvTimeOut(2000);
        try {
            // a session that ends by its own timeout; the caller then listens again without stopping
            final Session first = new Session();
            SmartConfigClient.startListen(first);
            waitFor("the first session's timeout", new Condition() {
                public boolean holds() {
                    return !first.events.isEmpty();
                }
            });
            assertEquals(Arrays.asList("timeout"), first.events);
            Thread.sleep(200); // a later call, as from a new tap
            Session second = new Session();
            SmartConfigClient.startListen(second);
            sendToTheChair(second);
            // Stopped here so the second session cannot record the reply meant for the next part.
            SmartConfigClient.stopListen();

            // a session stopped and at once replaced: the stopped one reports nothing more, not even
            // when its own time is over, while the new one still listens
            WifiChair.start(ip);
            Session third = new Session();
            long start = System.currentTimeMillis();
            SmartConfigClient.startListen(third);
            Thread.sleep(1000);
            SmartConfigClient.stopListen();
            Session fourth = new Session();
            SmartConfigClient.startListen(fourth);
            while (fourth.events.contains("error 2001")) { // the port is free once the stopped thread leaves its read
                Thread.sleep(10);
                // A fresh Session on each retry, so the final fourth holds only its own events and
                // sendToTheChair's exact-list check can pass.
                fourth = new Session();
                SmartConfigClient.startListen(fourth);
            }
            // Sleeps until 2500 ms after the third session began, which is 500 ms past its 2000 ms
            // timeout. A late timeout callback from the stopped session would have arrived by
            // then. For example, if the retries ended 1100 ms after start, the sleep lasts 1400
            // ms.
            Thread.sleep(start + 2500 - System.currentTimeMillis());
            assertEquals(new ArrayList<String>(), third.events);
            sendToTheChair(fourth);
        } finally {
            SmartConfigClient.stopListen();
        }
    }

    /**
     * Builds DistributionActivity directly with no SSID set. The name field must show the
     * connect-first prompt in the red colour. Tapping send must leave configDialog null, the sign
     * that nothing was sent.
     */
    @Test
    public void withoutWifiTheRedPromptShowsAndNothingIsSent() throws Exception {
        connectWifi(null);
        DistributionActivity activity = Robolectric.buildActivity(DistributionActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.wifi_name);
        assertEquals("请先连接无线网络", name.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), name.getCurrentTextColor());
        ((EditText) activity.findViewById(R.id.wifi_psw)).setText("12345678");
        activity.findViewById(R.id.config_next).performClick();
        assertNull(activity.configDialog);
    }
}
