/*
 * Tests ZenraliaInputManager and its input sources through ControllerScreen, an activity that adds
 * a protocol and connects on resume, disconnects on pause, and passes key and generic motion
 * events to the manager before its own handling. Each callback is recorded there as a text line.
 * Gamepads are registered with Robolectric's InputManager shadow, and events are built with their
 * device set. The UDP test sends packets to port 16169. The tests cover key and stick remapping,
 * long-press timing, attaching without a Bluetooth adapter, a BLE device without a config entry,
 * rejection of an incomplete config entry, add, remove and disconnect reporting, and UDP touch
 * packets. tearDown pauses any open screen and resets the static protocol so no state leaks into
 * the next test.
 */
package com.cyveto.zenralia.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaBLE;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaInputManagerTest {

    /** A screen that uses the input SDK the way the pay dialogs do, and records every report. */
    public static class ControllerScreen extends Activity implements ZenraliaInputCallback {
        /**
         * Static, so a test can pick the protocol before open() builds the screen. tearDown puts
         * Bluetooth back after each test.
         */
        static String protocol = ZenraliaInputManager.PROTOCOL_BLUETOOTH;
        final List<String> events = new ArrayList<String>();

        @Override protected void onResume() {
            super.onResume();
            ZenraliaInputManager.getZenraliaInputManager().AddProtocal(protocol);
            ZenraliaInputManager.getZenraliaInputManager().Connect(this, null);
        }
        @Override protected void onPause() {
            ZenraliaInputManager.getZenraliaInputManager().Disconnect();
            super.onPause();
        }
        /**
         * The manager sees each event first, and the default dispatch runs only when the manager
         * returns false.
         */
        @Override public boolean dispatchKeyEvent(KeyEvent e) {
            return ZenraliaInputManager.getZenraliaInputManager().dispatchKeyEvent(e) || super.dispatchKeyEvent(e);
        }
        @Override public boolean dispatchGenericMotionEvent(MotionEvent e) {
            return ZenraliaInputManager.getZenraliaInputManager().dispatchGenericMotionEvent(e) || super.dispatchGenericMotionEvent(e);
        }
        /**
         * add and list both lock on events, and list returns a copy, so the polling loops read a
         * consistent snapshot while callbacks keep arriving. add always returns true, so every key
         * and move callback tells the manager the event was consumed.
         */
        private boolean add(String s) { synchronized (events) { events.add(s); } return true; }
        List<String> list() { synchronized (events) { return new ArrayList<String>(events); } }
        @Override public void onBluetoothAdapterStateChanged(int state) { }
        @Override public void onZenraliaDeviceAttached(String d) { add("attached " + d); }
        @Override public void onZenraliaDeviceDetached(String d) { add("detached " + d); }
        @Override public void onTouchPadStatusChange(String d, boolean p) { add("press " + d + " " + p); }
        @Override public void onTouchPadPos(String d, float x, float y) { add("pos " + d + " " + x + " " + y); }
        @Override public boolean onZenraliaKeyDown(String d, int k) { return add("down " + d + " " + k); }
        @Override public boolean onZenraliaKeyLongPress(String d, int k) { return add("long " + d + " " + k); }
        @Override public boolean onZenraliaKeyUp(String d, int k) { return add("up " + d + " " + k); }
        @Override public boolean onZenraliaMove(String d, int a, float v) { return add("move " + d + " " + a + " " + v); }
        @Override public boolean onZenraliaMove(String d, int a, float x, float y, float z) {
            return add("move " + d + " " + a + " " + x + " " + y + " " + z);
        }
    }

    private ActivityController<ControllerScreen> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause();
        }
        ControllerScreen.protocol = ZenraliaInputManager.PROTOCOL_BLUETOOTH;
    }

    /**
     * X and Y form the left stick and Z and RZ the right stick, each ranging from -1 to 1, while
     * brake and gas range from 0 to 1. Registering the device with the shadow InputManager lets
     * InputDevice.getDevice(id) find it.
     */
    private static void addGamepad(int id, String name) {
        int js = InputDevice.SOURCE_JOYSTICK;
        InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name)
                .setSources(InputDevice.SOURCE_GAMEPAD | js)
                .addMotionRange(MotionEvent.AXIS_X, js, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, js, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Z, js, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_RZ, js, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_BRAKE, js, 0, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_GAS, js, 0, 1, 0, 0, 0)
                .build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
    }

    /**
     * axisValues are pairs of axis id and value and need an even count. For example, (AXIS_X, 1f,
     * AXIS_GAS, 0.5f) sets X to 1 and gas to 0.5, and every axis not named stays 0.
     */
    private static MotionEvent stick(int deviceId, float... axisValues) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axisValues.length; i += 2) {
            coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { props },
                new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId)); // what the system fills in from the id
        return event;
    }

    /**
     * downTime is 1000 and eventTime is 1000 + held, so held is how long the key has been down.
     * repeat is the repeat count, and meta state and scan code are 0.
     */
    private static KeyEvent key(int action, int code, int repeat, long held, int deviceId) {
        KeyEvent event = new KeyEvent(1000, 1000 + held, action, code, repeat, 0, deviceId, 0);
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    private ControllerScreen open() {
        controller = Robolectric.buildActivity(ControllerScreen.class).setup();
        return controller.get();
    }

    @Test
    public void gamepadKeysAndSticksArriveOnceEachRemapped() {
        addGamepad(7, "Pad");
        ControllerScreen screen = open();
        // The pad is already present when the screen connects, so it attaches once before any
        // event.
        assertEquals(Arrays.asList("attached Pad"), screen.list());

        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, 7));
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0, 50, 7));
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7));
        // left stick right: a DPAD key; then only the gas pedal moves: raw, and the stick not again
        screen.dispatchGenericMotionEvent(stick(7, MotionEvent.AXIS_X, 1f));
        screen.dispatchGenericMotionEvent(stick(7, MotionEvent.AXIS_X, 1f, MotionEvent.AXIS_GAS, 0.5f));
        screen.dispatchGenericMotionEvent(stick(7, MotionEvent.AXIS_X, 0f, MotionEvent.AXIS_GAS, 0.5f));
        // right stick: one 3-value move; brake: reported as left trigger
        screen.dispatchGenericMotionEvent(stick(7, MotionEvent.AXIS_Z, 1f, MotionEvent.AXIS_RZ, -1f));
        screen.dispatchGenericMotionEvent(stick(7, MotionEvent.AXIS_Z, 1f, MotionEvent.AXIS_RZ, -1f, MotionEvent.AXIS_BRAKE, 0.25f));

        // Trace: DPAD_CENTER is reported as 66 on both down and up, and BUTTON_A as its own code,
        // 96. X at 1 gives a key down of 22 (DPAD_RIGHT) from "Pad/0", and the unchanged X in the
        // next event is not reported again. Gas comes through as a raw move on axis 22 once, since
        // the repeat at the same value adds nothing. X back to 0 gives the matching up. Z and RZ
        // give one three-value move on axis 11, and brake comes through as axis 17 (LTRIGGER).
        assertEquals(Arrays.asList("attached Pad",
                "down Pad 66", "up Pad 66", "down Pad 96",
                "down Pad/0 22", "move Pad 22 0.5", "up Pad/0 22",
                "move Pad 11 1.0 -1.0 0.0", "move Pad 17 0.25"), screen.list());
    }

    @Test
    public void heldKeyIsALongPressOnlyAfterLongPressMs() {
        addGamepad(8, "Pad");
        ControllerScreen screen = open();
        // The first down has been held 1000 ms and is a plain down, while the second, held 1600
        // ms, is a long press. No second plain down appears between them.
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1, 1000, 8));
        screen.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 5, 1600, 8));
        assertEquals(Arrays.asList("attached Pad", "down Pad 96", "long Pad 96"), screen.list());
    }

    @Test
    public void gamepadAttachesOnAPhoneWithoutBluetoothAdapter() {
        // Robolectric is told there is no Bluetooth adapter, yet the gamepad must still attach
        // through the input-device path.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        addGamepad(11, "Pad");
        ControllerScreen screen = open();
        assertEquals(Arrays.asList("attached Pad"), screen.list());
    }

    @Test
    public void bleControllerWithoutConfigEntryIgnoresRawAxisValues() {
        ControllerScreen screen = open();
        // With no config entry for this device, Connect still succeeds, but a raw axis value is
        // not consumed and nothing reaches the screen.
        ZenraliaBLE ble = new ZenraliaBLE();
        ble.Init("BLE Remote", "BLE Remote", "bluetooth", null);
        assertTrue(ble.Connect());
        assertFalse(ble.dispatchGenericMotionEvent(MotionEvent.AXIS_X, 1f, 0f, 1f));
        assertEquals(Arrays.asList(), screen.list());
    }

    @Test
    public void classEntryMissingARequiredKeyIsNotLoadedAndFailsTheLoad() throws Exception {
        ZenraliaInputConfig config = new ZenraliaInputConfig();
        // The bundled asset must load first, so the second map is tested against a config that
        // already holds an entry for the same class.
        assertTrue(config.LoadMap(RuntimeEnvironment.getApplication().getAssets().open(ZenraliaInputManager.CONFIG_ASSET),
                ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
        // a second map for the same class, without its JoyStickList
        String map = "{\"JoyStickConfig\": [{\"Usage\": {\"EnableAllHidDevice\": true}, \"JoyStickTypeListforNormal\": ["
                + "{\"ClassName\": \"ZenraliaBluetoothHID\", \"Connection\": \"bluetooth\", \"KeyMap\": [],"
                + " \"InputUsage\": {\"LongPressMS\": 1500}}]}]}";
        assertFalse(config.LoadMap(new ByteArrayInputStream(map.getBytes("UTF-8")), ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
        // The failed load must leave the asset's entry intact: the "*" config for bluetooth is
        // still found, and DPAD_CENTER still maps to 66, the code the gamepad test sees.
        assertNotNull(config.getConfig("*", "bluetooth"));
        assertEquals(66, config.getKeyMap("*").get(KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void devicesAddedAndRemovedAreReportedAndDisconnectDetachesAll() {
        // Pad 9 exists before open and attaches on connect. Pad 10 is reported only once
        // onInputDeviceAdded is called, here directly. Removing pad 9 detaches it, and pausing
        // disconnects and detaches pad 10. controller is set to null so tearDown does not pause
        // the screen a second time.
        addGamepad(9, "First Pad");
        ControllerScreen screen = open();
        addGamepad(10, "Second Pad");
        ZenraliaBluetoothFactoryNew factory = ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory();
        factory.onInputDeviceAdded(10);
        factory.onInputDeviceRemoved(9);
        controller.pause();
        controller = null;
        assertEquals(Arrays.asList("attached First Pad", "attached Second Pad", "detached First Pad", "detached Second Pad"),
                screen.list());
    }

    private static void send(byte[] packet) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(packet, packet.length,
                InetAddress.getByName(System.getProperty("standin.ip", "127.0.0.1")), 16169));
        socket.close();
    }

    /**
     * Bytes 0 and 1 hold the characters M and J, bytes 2 and 6 are set to 1, byte 4 holds statusA,
     * and bytes 8 and 9 hold x and y. Packets longer than 57 bytes also carry the timestamp
     * little-endian in bytes 54 to 57, so 5 becomes 05 00 00 00.
     */
    private static byte[] mjPacket(int length, int statusA, int x, int y, int timestamp) {
        byte[] p = new byte[length];
        p[0] = 'M';
        p[1] = 'J';
        p[2] = 1;
        p[4] = (byte) statusA;
        p[6] = 1;
        p[8] = (byte) x;
        p[9] = (byte) y;
        if (length > 57) {
            for (int i = 0; i < 4; i++) {
                p[54 + i] = (byte) (timestamp >> (8 * i));
            }
        }
        return p;
    }

    /**
     * Polls every 20 ms for up to 10 s. The assert message prints the whole list when the event
     * never arrives.
     */
    private static void waitFor(ControllerScreen screen, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!screen.list().contains(event) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(screen.list().toString(), screen.list().contains(event));
    }

    @Test
    public void udpControllerAttachesReportsTouchIgnoresShortOrStalePacketsAndFollowsARestartedSender() throws Exception {
        ControllerScreen.protocol = ZenraliaInputManager.PROTOCOL_OVERNET;
        ControllerScreen screen = open();
        String a = "zenralia-motion_A";
        // Each position is the byte value over 255, so 128 gives about 0.502 and 64 about 0.251.
        String pos = "pos " + a + " " + (128 / 255.0f) + " " + (64 / 255.0f);
        long end = System.currentTimeMillis() + 10000;
        while (!screen.list().contains(pos) && System.currentTimeMillis() < end) {
            send(mjPacket(110, 0x11, 128, 64, 5)); // resent until the listener is up; later copies are stale
            Thread.sleep(100);
        }
        // The expected list holds a single position line. So neither the 60-byte packet nor the
        // packet that repeats timestamp 5 may add a report, and the repeated position sent at 7
        // and at 1 adds no new position line. The detach from the status-0 packet at timestamp 2
        // comes after 7, so the test can only pass if timestamp 1 was taken as a restart and not
        // as stale.
        send(mjPacket(60, 0x11, 200, 10, 6)); // too short
        send(mjPacket(110, 0x11, 220, 30, 5)); // stale timestamp
        send(mjPacket(110, 0x11, 128, 64, 7));
        send(mjPacket(110, 0x11, 128, 64, 1)); // the sender restarted: its timestamps start low again
        send(mjPacket(110, 0x00, 0, 0, 2));
        waitFor(screen, "detached " + a);
        assertEquals(Arrays.asList("attached " + a, pos, "press " + a + " true", "detached " + a), screen.list());
    }
}
