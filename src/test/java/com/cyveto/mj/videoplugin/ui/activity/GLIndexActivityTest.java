package com.cyveto.mj.videoplugin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GLIndexActivityTest {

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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<GLIndexActivity> controller = Robolectric.buildActivity(GLIndexActivity.class, player(1, data, 1)).setup();
        GLIndexActivity activity = controller.get();
        assertTrue(activity.scene instanceof GLPanoView);
        assertTrue(activity.playerView instanceof GLPlayerView2);
        assertEquals(DataSource.toDataSource(data), shadowOf(MediaHelp.getInstance()).getDataSource());

        GLPanoView.finish();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertNull(MediaHelp.getListener());
    }

    @Test
    public void goUnityCountdownPlaysFlatVideoAndClosesWhenItEnds() throws Exception {
        String data = "/sdcard/flat.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), new ShadowMediaPlayer.MediaInfo(2000, 100));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GoUnity.class);
        start.putExtra("toPage", 1);
        start.putExtra("data", data);
        start.putExtra("isPanorama", 0);
        start.putExtra("videoDimension", 1);
        GoUnity goUnity = Robolectric.buildActivity(GoUnity.class, start).setup().get();
        ShadowLooper.idleMainLooper(3300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult forResult = shadowOf(goUnity).getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);
        assertEquals(GLIndexActivity.class.getName(), forResult.intent.getComponent().getClassName());

        GLIndexActivity activity = Robolectric.buildActivity(GLIndexActivity.class, forResult.intent).setup().get();
        assertFalse(activity.scene instanceof GLPanoView);
        assertFalse(activity.playerView instanceof GLPlayerView2);
        Field field = GLPlayerView.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(activity.playerView);
        assertEquals(DataSource.toDataSource(data), shadowOf(mediaPlayer).getDataSource());

        // the GL surface gives the player its Surface, then it prepares and plays to the end
        activity.renderer.onSurfaceCreated(null, null);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(mediaPlayer.isPlaying());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        shadowOf(goUnity).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertTrue(goUnity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(goUnity).getResultCode());
    }

    @Test
    public void unreadablePanoramaClosesThePlayer() {
        String data = "/sdcard/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(data), new IOException("no such file"));
        ActivityController<GLIndexActivity> controller = Robolectric.buildActivity(GLIndexActivity.class, player(1, data, 1)).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
