package com.zenralia.sdk.pay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.widget.utils.CrashUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaPayValidationTest {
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

    private ZenraliaPayValidationSingleActivity openFromSdk(String sum) {
        MjPaySdk.getInstance().showPayValidation(host, sum, callBack);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, started).setup().get();
    }

    private static void tap(Activity a, float x, float y) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tapConfirm(Activity a) {
        tap(a, (ZenraliaPaySdkCanvas.btnConfirmLeft + ZenraliaPaySdkCanvas.btnConfirmRight) / 2,
                (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 2);
    }

    private static void attachPad() {
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(3).setName("Pay Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
    }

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
        MjPaySdk.getInstance().setInnerCallBack(callBack);
        Intent intent = new Intent(host, ZenraliaPayValidationActivity.class).putExtra("sum", "10").putExtra("screenType", "1");
        ZenraliaPayValidationActivity a = Robolectric.buildActivity(ZenraliaPayValidationActivity.class, intent).setup().get();
        press(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, ValidationTexture.getInstance().getSelectedBtn());
        press(a, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList(true), results);
        assertTrue(a.isFinishing());
    }

    @Test
    public void gazePointerHitsTheButtonUnderIt() {
        ZenraliaPaySdkCanvas.drawValidation(800, 400, "m", 0, true);
        float y = (ZenraliaPaySdkCanvas.btnConfirmTop + 2) / 400f;
        ZenraliaPaySdkCanvas.trackerXY = new float[] { (ZenraliaPaySdkCanvas.btnConfirmLeft + 2) / 800f, y };
        assertEquals(2, CrashUtils.crashButton(800, 400));
        ZenraliaPaySdkCanvas.trackerXY = new float[] { (ZenraliaPaySdkCanvas.btnCancelRight + 2) / 800f, y };
        assertEquals(0, CrashUtils.crashButton(800, 400));
        ZenraliaPaySdkCanvas.trackerXY = null;
    }
}
