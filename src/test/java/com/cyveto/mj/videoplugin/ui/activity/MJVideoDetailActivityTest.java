/*
 * Checks that MJVideoDetailActivity shows the title and video URL it reads from a Bundle nested
 * under key_intent_bundle. A tap on the play image must start the VideoView and hide the image.
 * The VR button must start GoUnity with toPage 1, the same URL and isPanorama 1. One test drives
 * all of these in order on a single activity.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyveto.mj.videoplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MJVideoDetailActivityTest {

    @Test
    public void showsTheVideoPreviewsItAndOpensTheCountdown() {
        // The keys sit in an inner Bundle, not directly on the intent. The resid and frompage
        // entries are supplied, but only the title and URL are checked against the screen.
        Bundle bundle = new Bundle();
        bundle.putString("key_intent_url", "http://mj.cyveto.example/mj/video/1003.mp4");
        bundle.putString("key_intent_resid", "1003");
        bundle.putString("key_intent_title", "森林漫步");
        bundle.putString("key_intent_frompage", "bf_vrlist");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MJVideoDetailActivity.class);
        intent.putExtra("key_intent_bundle", bundle);
        MJVideoDetailActivity activity = Robolectric.buildActivity(MJVideoDetailActivity.class, intent).setup().get();

        assertEquals("森林漫步", ((TextView) activity.findViewById(R.id.detail_name_textview)).getText().toString());
        VideoView player = (VideoView) activity.findViewById(R.id.view_playerview);
        // Robolectric's VideoView shadow records the path it was given, so the URL can be compared
        // directly.
        assertEquals("http://mj.cyveto.example/mj/video/1003.mp4", shadowOf(player).getVideoPath());
        activity.findViewById(R.id.imageview_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.imageview_play).getVisibility());

        // The countdown intent carries the same toPage, data and isPanorama extras that
        // GoUnityTest feeds to GoUnity, so the two tests together cover the path from the detail
        // screen to the player.
        activity.findViewById(R.id.imagebtn_in_vr).performClick();
        Intent countdown = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoUnity.class.getName(), countdown.getComponent().getClassName());
        assertEquals(1, countdown.getIntExtra("toPage", 0));
        assertEquals("http://mj.cyveto.example/mj/video/1003.mp4", countdown.getStringExtra("data"));
        assertEquals(1, countdown.getIntExtra("isPanorama", 0));
    }
}
