/*
 * Robolectric tests of DeviceControllerActivity talking over BluetoothClient to MassageChair
 * devices listed in the standin.chairs system property. setUp lists an RT8600S and an RT7706 chair
 * by MAC and gives HomeActivity a fresh shared client. open connects through that client, builds
 * the activity with NAME and ADDRESS extras, and can swap the activity's client to catch its
 * notify response. Tests then tap or touch views, poll chair state and views with waitFor, and
 * check drawables, toasts and commands; tearDown disconnects both chairs and clears the property.
 */
package com.rensadex.thome;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.chair.MassageChair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerActivityTest {
    static final String MAC_8600 = "C0:4A:00:86:00:09";
    static final String MAC_7706 = "C0:4A:00:77:06:09";
    DeviceControllerActivity activity;
    MassageChair chair;
    BleNotifyResponse captured;

    @Before
    public void setUp() {
        // Entries are model@MAC joined by commas.
        System.setProperty("standin.chairs", "RT8600S_A@" + MAC_8600 + ",RT7706_A@" + MAC_7706);
        MassageChair.reset();
        // A static client shared with the activity; backDisconnectsAndFinishes checks its
        // connection status after the screen closes.
        HomeActivity.mBluetoothClient = new BluetoothClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        HomeActivity.mBluetoothClient.disconnect(MAC_8600);
        HomeActivity.mBluetoothClient.disconnect(MAC_7706);
        System.clearProperty("standin.chairs");
        // Idling runs whatever the disconnects posted to the main looper before the next test
        // begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms for up to 10 s, idling the main looper before each check; returns
        // false instead of throwing, so callers wrap it in assertTrue.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    void open(String name, String mac, boolean capture) throws Exception {
        // Starts at 1 so the wait below passes only once the connect response reports code 0.
        final int[] code = {1};
        HomeActivity.mBluetoothClient.connect(mac, new BleConnectResponse() {
            @Override
            public void onResponse(int c, BleGattProfile data) {
                code[0] = c;
            }
        });
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code[0] == 0;
            }
        }));
        chair = MassageChair.find(mac);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControllerActivity.class);
        intent.putExtra("NAME", name);
        intent.putExtra("ADDRESS", mac);
        ActivityController<DeviceControllerActivity> controller = Robolectric.buildActivity(DeviceControllerActivity.class, intent).create();
        activity = controller.get();
        // The client is swapped after create() and before start(), so any notify call from then on
        // reaches this override, which keeps the response in captured and subscribes to nothing.
        if (capture) {
            activity.client = new BluetoothClient(activity) {
                @Override
                public void notify(String m, UUID service, UUID character, BleNotifyResponse response) {
                    captured = response;
                }
            };
        }
        controller.start().resume().visible();
    }

    static void touch(View button, int action) {
        // Touches go to the button's back_layout child, not the button itself; the event has zero
        // times and coordinates.
        View back = button.findViewById(R.id.back_layout);
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * A tap is a down followed at once by an up on that child.
     */
    static void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    int background(int id) {
        // The resource id the background drawable was created from, or 0 when there is none, so
        // tests can compare it with R.drawable values.
        return view(id).getBackground() == null ? 0 : shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast has a custom view, so its text is read from the plaint_text TextView; null
        // when no toast was shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.plaint_text)).getText().toString();
    }

    void powerOn() throws Exception {
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the screen shows run state 0 and the chair has received no command,
                // so the tap below sends the first one.
                return activity.bluetoothTransfer.nChairRunState == 0 && chair.getReceived().isEmpty();
            }
        }));
        tap(view(R.id.switch_button));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.getRunState() == 2 && activity.bluetoothTransfer.nChairRunState == 2;
            }
        }));
        // Once the chair runs, the switch shows new_swtch_off.
        assertEquals(R.drawable.new_swtch_off, background(R.id.switch_button));
    }

    void pick(int popupItems, final int index) throws Exception {
        final LinearLayout items = (LinearLayout) view(popupItems);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The popup list fills asynchronously; the item at index must exist before it can
                // be tapped.
                return items.getChildCount() > index;
            }
        }));
        tap(items.getChildAt(index));
    }

    @Test
    public void autoProgramRunsAndShowsItsIconAndTime() throws Exception {
        open("RT8600S", MAC_8600, false);
        assertEquals("RT8600S 按摩椅", ((TextView) view(R.id.device_name)).getText().toString());
        powerOn();
        tap(view(R.id.mode_auto));
        assertEquals(View.VISIBLE, view(R.id.auto_popup_layout).getVisibility());
        // The seventh auto item; the chair must then run program 11 and the screen show its icon
        // and a 20-minute counter.
        pick(R.id.auto_item, 6);
        assertEquals(View.GONE, view(R.id.auto_popup_layout).getVisibility());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.mode_running).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(11, chair.getProgram());
        assertEquals(R.drawable.zongcaiyangsheng, background(R.id.running_mode));
        assertEquals("- 20 mins", ((TextView) view(R.id.time_counter)).getText().toString());
    }

    @Test
    public void manualTechniqueAndZeroGravity() throws Exception {
        open("RT8600S", MAC_8600, false);
        powerOn();
        tap(view(R.id.mode_manual));
        // The third manual item; the chair must report technique 2.
        pick(R.id.manual_item, 2);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.getTechnique() == 2 && view(R.id.mode_running).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(R.drawable.view_qj, background(R.id.running_mode));
        tap(view(R.id.zero_button));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.isZeroGravity();
            }
        }));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background(R.id.zero_button) == R.drawable.new_gravity_on;
            }
        }));
    }

    @Test
    public void massage3DWritesOneCommand() throws Exception {
        open("RT8600S", MAC_8600, false);
        powerOn();
        tap(view(R.id.mode_3d_button));
        tap(view(R.id.massage));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.getProgram3D() == 3;
            }
        }));
        // The chair's received list holds exactly 1 then 59 and nothing else, so the two taps sent
        // no extra command.
        assertEquals(Arrays.asList(1, 59), chair.getReceived());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background(R.id.running_mode) == R.drawable.view_3d_tnsz;
            }
        }));
    }

    @Test
    public void rt7706ReadsItsProgramFromByte16() throws Exception {
        open("RT7706", MAC_7706, false);
        powerOn();
        tap(view(R.id.mode_3d_button));
        tap(view(R.id.deep_shiatsu));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // On the RT7706, deep_shiatsu must end in chair program 9 with the running view
                // shown.
                return chair.getProgram() == 9 && view(R.id.mode_running).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(R.drawable.view_3d_shzy, background(R.id.running_mode));
    }

    @Test
    public void restsRunWhilePressed() throws Exception {
        open("RT8600S", MAC_8600, false);
        powerOn();
        // The motor reports 106 only while leg_down_button is held and returns to 0 after release.
        touch(view(R.id.leg_down_button), MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.getMotor() == 106;
            }
        }));
        touch(view(R.id.leg_down_button), MotionEvent.ACTION_UP);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chair.getMotor() == 0;
            }
        }));
    }

    @Test
    public void refusedWhileOffOrResetting() throws Exception {
        open("RT8600S", MAC_8600, false);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.bluetoothTransfer.nChairRunState == 0 && view(R.id.mode_blank).getVisibility() == View.VISIBLE;
            }
        }));
        // While the chair is off, the auto tap shows a toast and leaves the popup INVISIBLE.
        tap(view(R.id.mode_auto));
        assertEquals("请先开机", toastText());
        assertEquals(View.INVISIBLE, view(R.id.auto_popup_layout).getVisibility());
        tap(view(R.id.zero_button));
        touch(view(R.id.back_down_button), MotionEvent.ACTION_DOWN);
        // Zero gravity and a held back_down must send nothing; the 300 ms gives any command time
        // to reach the chair.
        Thread.sleep(300);
        assertTrue(chair.getReceived().isEmpty());
        powerOn();
        // A second switch tap while running moves the screen to run state 1, during which the
        // manual tap is refused with a different toast; the state then returns to 0 and the switch
        // shows new_switch_on.
        tap(view(R.id.switch_button));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.bluetoothTransfer.nChairRunState == 1;
            }
        }));
        tap(view(R.id.mode_manual));
        assertEquals("按摩椅复位中", toastText());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.bluetoothTransfer.nChairRunState == 0;
            }
        }));
        assertEquals(R.drawable.new_switch_on, background(R.id.switch_button));
    }

    @Test
    public void badChecksumFrameIsDropped() throws Exception {
        open("RT8600S", MAC_8600, true);
        // A 20-byte frame: indexes 0 and 19 are fixed end bytes, and index 18 gets the checksum
        // computed below.
        byte[] frame = {(byte) 0xF0, 0, 0, 0, 0, 0x3C, 0, 3, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, (byte) 0xF1};
        int sum = 0;
        // Checksum: sum bytes 1 to 17, invert the bits, keep the low 7. Here the sum is 0x3C + 3 +
        // 4 = 67, and ~67 & 0x7F = 60.
        for (int i = 1; i < 18; i++) {
            sum += frame[i];
        }
        frame[18] = (byte) (~sum & 0x7F);
        byte[] bad = frame.clone();
        // Changing byte 13 from 4 to 8 makes the sum 71 while the checksum stays 60, so this frame
        // fails the check.
        bad[13] = 8;
        captured.onNotify(MassageChair.SERVICE, MassageChair.NOTIFY_CHARACTER, bad);
        // The bad frame changes nothing: the running view stays INVISIBLE and the run state stays
        // 0.
        assertEquals(View.INVISIBLE, view(R.id.mode_running).getVisibility());
        assertEquals(0, activity.bluetoothTransfer.nChairRunState);
        // The valid frame takes effect at once, with no waiting: the running view, its icon and a
        // one-minute counter appear.
        captured.onNotify(MassageChair.SERVICE, MassageChair.NOTIFY_CHARACTER, frame);
        assertEquals(View.VISIBLE, view(R.id.mode_running).getVisibility());
        assertEquals(R.drawable.yundonghuifu, background(R.id.running_mode));
        assertEquals("- 1 mins", ((TextView) view(R.id.time_counter)).getText().toString());
    }

    @Test
    public void lostConnectionClosesTheScreen() throws Exception {
        open("RT8600S", MAC_8600, false);
        // The property now lists only the RT7706 chair; the screen must then show power_mask.
        System.setProperty("standin.chairs", "RT7706_A@" + MAC_7706);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.power_mask).getVisibility() == View.VISIBLE;
            }
        }));
        // Advancing the main looper clock by 1100 ms lets the pending close run, after which the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDisconnectsAndFinishes() throws Exception {
        open("RT8600S", MAC_8600, false);
        view(R.id.back_home_button).performClick();
        assertTrue(activity.isFinishing());
        // Back closes the screen and leaves MAC_8600 at connection status 0 on the shared client.
        assertEquals(0, HomeActivity.mBluetoothClient.getConnectStatus(MAC_8600));
    }

    @Test
    public void withoutAnAddressTheScreenSaysSoAndStillResumesAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControllerActivity.class).putExtra("NAME", "RT8600S");
        // setup() runs create, start, resume and visible without an ADDRESS extra; the screen
        // shows a toast, and the lifecycle must still complete through destroy without throwing.
        ActivityController<DeviceControllerActivity> controller = Robolectric.buildActivity(DeviceControllerActivity.class, intent).setup();
        assertEquals("未获取到设备MAC地址", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void popOverOfATypeThreeButtonSelectsTheChildItsValueNames() throws Exception {
        open("RT8600S", MAC_8600, false);
        // A type-3 XButton with value 1, four group images alternating b_5860 and b_6880, and the
        // message group 10, 11.
        XButton sender = new XButton(activity);
        sender.xButtonType = 3;
        sender.value = 1;
        sender.setButtonGroupImages(R.drawable.b_5860, R.drawable.b_6880, R.drawable.b_5860, R.drawable.b_6880);
        sender.setMessageGroup(10, 11);
        RelativeLayout layout = new RelativeLayout(activity);
        // One layout serves as the root and as the three other layout arguments; popOut(false)
        // fills sender.buttonGroup.
        new PopOverController(activity, layout, sender, new Rect(0, 0, 400, 100), layout, layout, layout).popOut(false);
        // The children get values 0 and 1 in order, and the child whose value equals the sender's
        // value 1 shows b_6880.
        assertEquals(0, sender.buttonGroup.get(0).value);
        assertEquals(1, sender.buttonGroup.get(1).value);
        assertEquals(R.drawable.b_6880, shadowOf(sender.buttonGroup.get(1).getBackground()).getCreatedFromResId());
    }
}
