/*
 * Robolectric tests of the video player activity GLIndexActivity and its launcher GoUnity, run
 * against shadowed media players, sensors and the main looper. Media info registered beforehand
 * sets each source's duration, preparation delay or failure. The looper is advanced by hand to
 * drive countdowns, preparation and completion. The cases cover choosing the panorama or flat
 * player from the intent; closing on finish, end of playback or an unreadable source; and the view
 * matrix the panorama builds from game rotation vector readings.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.view.Surface;

import com.jalvarix.distortion.Distortion;
import com.jalvarix.viewcore.player.MediaHelp;
import com.jalvarix.viewcore.view.GLPanoView;
import com.jalvarix.viewcore.view.GLPlayerView;
import com.jalvarix.viewcore.view.GLPlayerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GLIndexActivityTest {

    /**
     * Builds a launch intent with the extras the player reads; videoDimension is fixed at 0 for
     * these cases.
     */
    private static Intent player(int toPage, String data, int isPanorama) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GLIndexActivity.class);
        intent.putExtra("toPage", toPage);
        intent.putExtra("data", data);
        intent.putExtra("isPanorama", isPanorama);
        intent.putExtra("videoDimension", 0);
        return intent;
    }

    @Test
    public void panoramaPlaysDataOnTheSharedPlayerAndFinishCloses() {
        String data = "http://video.example/pano.mp4";
        // MediaInfo takes the duration, then the preparation delay: 60 s long and prepared at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<GLIndexActivity> controller = Robolectric.buildActivity(GLIndexActivity.class, player(1, data, 1)).setup();
        GLIndexActivity activity = controller.get();
        assertTrue(activity.scene instanceof GLPanoView);
        assertTrue(activity.playerView instanceof GLPlayerView2);
        // The panorama path plays through the shared MediaHelp player rather than a player owned
        // by the view.
        assertEquals(DataSource.toDataSource(data), shadowOf(MediaHelp.getInstance()).getDataSource());

        GLPanoView.finish();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity is expected to clear the listener it set on MediaHelp.
        assertNull(MediaHelp.getListener());
    }

    @Test
    public void goUnityCountdownPlaysFlatVideoAndClosesWhenItEnds() throws Exception {
        String data = "/sdcard/flat.mp4";
        // 2000 ms long with a 100 ms preparation delay; the looper steps below are sized from
        // these two numbers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), new ShadowMediaPlayer.MediaInfo(2000, 100));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GoUnity.class);
        start.putExtra("toPage", 1);
        start.putExtra("data", data);
        start.putExtra("isPanorama", 0);
        start.putExtra("videoDimension", 1);
        GoUnity goUnity = Robolectric.buildActivity(GoUnity.class, start).setup().get();
        // Advancing the clock 3300 ms lets GoUnity's countdown run out and start the player for a
        // result.
        ShadowLooper.idleMainLooper(3300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult forResult = shadowOf(goUnity).getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);
        assertEquals(GLIndexActivity.class.getName(), forResult.intent.getComponent().getClassName());

        GLIndexActivity activity = Robolectric.buildActivity(GLIndexActivity.class, forResult.intent).setup().get();
        assertFalse(activity.scene instanceof GLPanoView);
        assertFalse(activity.playerView instanceof GLPlayerView2);
        // The flat player keeps its own MediaPlayer in a private field, which is read by
        // reflection to check its data source.
        Field field = GLPlayerView.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(activity.playerView);
        assertEquals(DataSource.toDataSource(data), shadowOf(mediaPlayer).getDataSource());

        // the GL surface gives the player its Surface, then it prepares and plays to the end
        activity.renderer.onSurfaceCreated(null, null);
        // 200 ms covers the 100 ms preparation delay, so playback has started.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(mediaPlayer.isPlaying());
        assertFalse(activity.isFinishing());
        // 2100 ms more carries playback past its 2000 ms length, and completion finishes the
        // activity.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // Handing RESULT_CANCELED back for request 101 makes GoUnity finish with that same result
        // code.
        shadowOf(goUnity).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(goUnity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(goUnity).getResultCode());
    }

    @Test
    public void unreadablePanoramaClosesThePlayer() {
        String data = "/sdcard/missing.mp4";
        // setDataSource for this path throws the IOException, and setup alone is expected to leave
        // the activity finishing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(data), new IOException("no such file"));
        ActivityController<GLIndexActivity> controller = Robolectric.buildActivity(GLIndexActivity.class, player(1, data, 1)).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** The panorama's matrix after a game rotation vector reading x, y, z, w, held in landscape. */
    private static float[] lookWith(GLIndexActivity activity, float[] reading) throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        // The reading goes to every registered listener, with timestamp 1; the matrix is then read
        // through GLPlayerView2's private getMatrix.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, reading).setTimestamp(1).build());
        Method getMatrix = GLPlayerView2.class.getDeclaredMethod("getMatrix");
        getMatrix.setAccessible(true);
        return (float[]) getMatrix.invoke(activity.playerView);
    }

    @Test
    public void panoramaLooksAheadWhenUprightAndAtItsRightSideWhenTurnedRight() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor has to exist before the activity is built, or getDefaultSensor finds nothing
        // for it to register with.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        String data = "http://video.example/pano.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), new ShadowMediaPlayer.MediaInfo(60000, 0));
        GLIndexActivity activity = Robolectric.buildActivity(GLIndexActivity.class, player(1, data, 1)).setup().get();
        // landscape, the phone's top to the left: up on the screen is the phone's x, left its y
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Distortion distortion = Distortion.getInstance();
        float[] projection = new float[16];
        // Expected projection: 90° vertical field of view, aspect taken from the distortion
        // texture (1 when its height is 0), near 0.1 and far 10. The upright reading must give
        // exactly this matrix, so its view part is the identity.
        Matrix.perspectiveM(projection, 0, 90f, distortion.getTextureHeight() > 0
                ? (float) distortion.getTextureWidth() / distortion.getTextureHeight() : 1f, 0.1f, 10f);

        // upright, the screen facing south: the phone's x up, y west, z south
        assertArrayEquals(projection, lookWith(activity, new float[]{0.5f, -0.5f, 0.5f, 0.5f}), 1e-5f);

        // turned right to face east: the video's right side (+x) straight ahead, its up still up
        float s = (float) Math.sqrt(0.5);
        // s is √0.5 ≈ 0.7071, so (0, -s, 0, s) is a unit quaternion of a 90° turn, since
        // 2·acos(0.7071) = 90°.
        float[] mvp = lookWith(activity, new float[]{0f, -s, 0f, s});
        float[] right = new float[4];
        // The video's +x point is transformed to clip space; a positive w means it lies in front
        // of the eye.
        Matrix.multiplyMV(right, 0, mvp, 0, new float[]{1f, 0f, 0f, 1f}, 0);
        assertTrue(right[3] > 0);
        // x/w and y/w of 0 put the point at the screen center, straight ahead.
        assertEquals(0f, right[0] / right[3], 1e-4f);
        assertEquals(0f, right[1] / right[3], 1e-4f);
        float[] above = new float[4];
        // A point half a unit above it must stay horizontally centered and land more than 0.1
        // above center, so up has not turned.
        Matrix.multiplyMV(above, 0, mvp, 0, new float[]{1f, 0.5f, 0f, 1f}, 0);
        assertEquals(0f, above[0] / above[3], 1e-4f);
        assertTrue(above[1] / above[3] > 0.1f);
    }
}
