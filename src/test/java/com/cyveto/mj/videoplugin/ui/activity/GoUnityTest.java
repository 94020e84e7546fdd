/*
 * Checks that GoUnity, started with the player extras, waits until the accelerometer shows the
 * phone on its side and then starts GLIndexActivity exactly once with the same extras, and that
 * its back view finishes it. start builds the activity, turn feeds it one sensor reading and runs
 * any posted work, and assertPlayerIntent checks the forwarded intent.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;

import com.cyveto.mj.videoplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoUnityTest {

    /**
     * These four extras are the values assertPlayerIntent expects to see copied unchanged onto the
     * player intent. setup() takes the activity through create, start and resume before the first
     * reading arrives.
     */
    private GoUnity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoUnity.class);
        intent.putExtra("toPage", 1);
        intent.putExtra("data", "http://mj.cyveto.example/mj/video/1002.mp4");
        intent.putExtra("isPanorama", 1);
        intent.putExtra("videoDimension", 0);
        return Robolectric.buildActivity(GoUnity.class, intent).setup().get();
    }

    /**
     * About 9.8 on y reads as upright and about 9.8 on x as landscape, with z always 0. Idling the
     * main looper afterwards runs any start posted from the sensor callback, so the test can check
     * for it at once.
     */
    private void turn(GoUnity activity, float x, float y) {
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlayerIntent(Intent player) {
        assertEquals(GLIndexActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("toPage", 0));
        assertEquals("http://mj.cyveto.example/mj/video/1002.mp4", player.getStringExtra("data"));
        assertEquals(1, player.getIntExtra("isPanorama", 0));
        assertEquals(0, player.getIntExtra("videoDimension", -1));
    }

    @Test
    public void landscapeOpensThePlayerOnce() {
        GoUnity activity = start();
        turn(activity, 0f, 9.8f);
        assertNull("upright phone waits", shadowOf(activity).getNextStartedActivity());
        turn(activity, 9.8f, 0f);
        assertPlayerIntent(shadowOf(activity).getNextStartedActivity());
        // A second landscape reading after the start must not queue another intent, so the player
        // opens only once.
        turn(activity, 9.8f, 0f);
        assertNull("started once", shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.go_unity_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
