/*
 * Robolectric tests that open the payment validation dialogs, either through
 * MjPaySdk.showPayValidation or directly by intent, and drive them with synthetic taps, gamepad
 * key events and game rotation vector readings. Each test then checks the booleans delivered to
 * the shared callback and whether the activity finishes. setUp starts the SDK singleton and a
 * plain host activity before each test, and tearDown stops the SDK after it. The results list
 * records callback values in arrival order, so one entry means one choice and an empty list means
 * no choice was reported.
 */
package com.zenralia.sdk.pay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.utils.MjPaySdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaPayValidationTest {
    /**
     * JUnit makes a new test instance per test method, so this list starts empty in every test;
     * comparing against a whole list also catches a second, duplicate report.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();
    private final MjPaySdk.InnerCallBack callBack = new MjPaySdk.InnerCallBack() {
        @Override
        public void mjGetPayTokenValidationCallback(boolean ok) {
            results.add(ok);
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        MjPaySdk.getInstance().start(null);
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        MjPaySdk.getInstance().stop();
    }

    /**
     * The SDK is expected to start the dialog from host, so the started intent is taken from the
     * host's shadow and built with setup(), which runs create, start and resume. Any extras the
     * SDK put in that intent therefore reach the activity, and callBack is the callback handed to
     * the SDK.
     */
    private ZenraliaPayValidationSingleActivity openFromSdk(String sum) {
        MjPaySdk.getInstance().showPayValidation(host, sum, callBack);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, started).setup().get();
    }

    /**
     * Sends a down event at time 0 and an up event at time 10 at the same point, which forms a
     * complete tap. The canvas button fields are used as window coordinates, so every tap test
     * depends on them matching the activity's touch space.
     */
    private static void tap(Activity a, float x, float y) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tapConfirm(Activity a) {
        tap(a, (ZenraliaPaySdkCanvas.btnConfirmLeft + ZenraliaPaySdkCanvas.btnConfirmRight) / 2,
                (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 2);
    }

    /**
     * Registers device id 3 as a gamepad and joystick so that InputDevice.getDevice(3) in press()
     * resolves to it. Tests that press keys must call this before dispatching.
     */
    private static void attachPad() {
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(3).setName("Pay Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
    }

    /**
     * Each code becomes a down event followed by an up event, so three codes give six events in
     * order. The seventh constructor argument sets device id 3 on every event, which matches the
     * device from attachPad().
     */
    private static void press(Activity a, int... codes) {
        for (int code : codes) {
            for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
                KeyEvent e = new KeyEvent(0, 0, action, code, 0, 0, 3, 0);
                shadowOf(e).setDevice(InputDevice.getDevice(3));
                a.dispatchKeyEvent(e);
            }
        }
    }

    @Test
    public void sumDialogShowsTheMessageAndATapOnConfirmReportsTrue() {
        ZenraliaPayValidationSingleActivity a = openFromSdk("10");
        // The dialog is expected to be one ImageView as the first child of the content frame, with
        // the message drawn into its bitmap rather than laid out as views.
        ImageView shown = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(shown.getDrawable());
        tapConfirm(a);
        assertEquals(Arrays.asList(true), results);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTapOnCancelReportsFalse() {
        ZenraliaPayValidationSingleActivity a = openFromSdk("10");
        tap(a, (ZenraliaPaySdkCanvas.btnCancelLeft + ZenraliaPaySdkCanvas.btnCancelRight) / 2,
                (ZenraliaPaySdkCanvas.btnCancelTop + ZenraliaPaySdkCanvas.btnCancelBottom) / 2);
        assertEquals(Arrays.asList(false), results);
        assertTrue(a.isFinishing());
    }

    /**
     * In landscape, the point halfway between the cancel button's right edge and the confirm
     * button's left edge falls in the gap between them. A tap there is expected to report nothing
     * and leave the activity open.
     */
    @Test
    @Config(qualifiers = "land")
    public void aTapLeftOfTheConfirmButtonChoosesNothing() {
        ZenraliaPayValidationSingleActivity a = openFromSdk("10");
        float x = (ZenraliaPaySdkCanvas.btnCancelRight + ZenraliaPaySdkCanvas.btnConfirmLeft) / 2;
        assertTrue(x > ZenraliaPaySdkCanvas.btnConfirmTop);
        tap(a, x, (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 2);
        assertEquals(new ArrayList<Boolean>(), results);
        assertFalse(a.isFinishing());
    }

    @Test
    public void controllerKeysMoveToConfirmAndConfirm() {
        attachPad();
        ZenraliaPayValidationSingleActivity a = openFromSdk("10");
        // Two right presses move the selection onto confirm (the VR test below checks that this
        // gives selected button 2), and A then confirms it.
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList(true), results);
    }

    @Test
    public void controllerBackKeyCancels() {
        attachPad();
        ZenraliaPayValidationSingleActivity a = openFromSdk("10");
        press(a, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(Arrays.asList(false), results);
        assertTrue(a.isFinishing());
    }

    @Test
    public void messageKeyDialogConfirmOpensTheCompanionAppDownload() {
        // This intent carries msgKey instead of sum and is built without the SDK. Confirm is
        // expected to open a view intent for the download URL rather than report a result, so
        // results stays empty.
        Intent intent = new Intent(host, ZenraliaPayValidationSingleActivity.class).putExtra("msgKey", "download_mj_app");
        ZenraliaPayValidationSingleActivity a = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup().get();
        tapConfirm(a);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(MjConfig.MJ_APP_DOWNLOAD_URL, opened.getDataString());
        assertEquals(new ArrayList<Boolean>(), results);
    }

    @Test
    public void vrDialogControllerConfirmReportsTrue() {
        attachPad();
        // The activity is built directly, not via showPayValidation, so the callback has to be
        // registered with the SDK beforehand or nothing would reach results.
        MjPaySdk.getInstance().setInnerCallBack(callBack);
        Intent intent = new Intent(host, ZenraliaPayValidationActivity.class).putExtra("sum", "10").putExtra("screenType", "1");
        ZenraliaPayValidationActivity a = Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup().get();
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, ValidationTexture.getInstance().getSelectedBtn());
        press(a, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList(true), results);
        assertTrue(a.isFinishing());
    }

    /** Sends the phone's orientation, a unit quaternion x, y, z, w, as a game rotation vector reading. */
    private static void holdPhone(SensorManager sensors, float[] pose) {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // The pose array is passed as the sensor values, ordered x, y, z, w. The timestamp only
        // has to be set; its value is not checked.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, pose).setTimestamp(1).build());
    }

    @Test
    public void vrDialogTurnTowardsConfirmAndHoldReportsTrue() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this shadow sensor, getDefaultSensor would find no game rotation vector sensor
        // to send readings through.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        MjPaySdk.getInstance().setInnerCallBack(callBack);
        Intent intent = new Intent(host, ZenraliaPayValidationActivity.class).putExtra("sum", "10").putExtra("screenType", "2");
        ZenraliaPayValidationActivity a = Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup().get();
        // landscape, the phone's top to the left: on the screen, right is the phone's -y and up its x
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The private renderer is read by reflection so the test can call its GL callbacks itself,
        // with null GL objects. The test, not a render thread, therefore decides when each frame
        // is drawn and which sensor reading it sees.
        Field field = ZenraliaPayValidationActivity.class.getDeclaredField("renderer");
        field.setAccessible(true);
        ZenraliaPayValidationRender renderer = (ZenraliaPayValidationRender) field.get(a);
        renderer.onSurfaceCreated(null, null);
        // 1600 x 800 is split into two 800 x 800 eyes, which is the size the direction maths below
        // relies on.
        renderer.onSurfaceChanged(null, 1600, 800);
        // A unit quaternion: 0.01 + 0.04 + 0.09 + 0.86 = 1. This first pose is the reference, and
        // the pointer is expected at the centre for it.
        float[] held = { 0.1f, 0.2f, 0.3f, (float) Math.sqrt(0.86) };
        holdPhone(sensors, held);
        renderer.onDrawFrame(null);
        assertEquals("the pointer starts in the middle, on no button", 0, ValidationTexture.getInstance().getSelectedBtn());

        // each eye is 800 x 800 with a 90 degree field: turn the view towards the middle of the confirm button
        float right = (ZenraliaPaySdkCanvas.btnConfirmLeft + ZenraliaPaySdkCanvas.btnConfirmRight) / 800f - 1f;
        // These map the button centre to -1..1 within one eye, with y flipped to point up. For
        // example, a centre x of 600 gives right = 600/400 - 1 = 0.5. With a 90 degree field, tan
        // 45° = 1, so (right, up, -1) is the view direction in screen axes.
        float up = 1f - (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 800f;
        float length = (float) Math.sqrt(up * up + right * right + 1);
        // Converted into the phone's axes using the rotation-90 mapping (screen right is -y,
        // screen up is x), then normalised to a unit vector.
        float[] view = { up / length, -right / length, -1 / length };
        // the shortest turn of the phone's view axis (0, 0, -1) onto that direction
        float[] turn = { view[1], -view[0], 0, 1 - view[2] };
        // The z part of turn is 0, so it is left out of the norm and out of the product below.
        float norm = (float) Math.sqrt(turn[0] * turn[0] + turn[1] * turn[1] + turn[3] * turn[3]);
        float x = turn[0] / norm, y = turn[1] / norm, w = turn[3] / norm;
        // Hamilton product held × turn with z = 0, which applies the turn in the phone's own axes
        // after the reference pose. The relative rotation from the first reading is then exactly
        // the turn towards the confirm button.
        holdPhone(sensors, new float[] {
                held[3] * x + held[0] * w - held[2] * y,
                held[3] * y + held[1] * w + held[2] * x,
                held[2] * w + held[0] * y - held[1] * x,
                held[3] * w - held[0] * x - held[1] * y });
        renderer.onDrawFrame(null);
        assertEquals(2, ValidationTexture.getInstance().getSelectedBtn());
        // The gaze must stay on confirm for a while: nothing is expected after 3000 ms, and a true
        // result is expected after 3500 ms in total from the frame that selected the button.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("not before the gaze is held", new ArrayList<Boolean>(), results);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(true), results);
        assertTrue(a.isFinishing());
    }
}
