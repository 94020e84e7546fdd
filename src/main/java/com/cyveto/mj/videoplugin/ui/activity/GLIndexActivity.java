/*
 * Full-screen stereo screen set up entirely from intent extras. onCreate builds one scene: a
 * static index panel when toPage is 0 or data is missing, otherwise a flat or panoramic player
 * with a spinning loading ring on top. The renderer then draws that scene once for each eye
 * between Distortion's beforeDraw and afterDraw. Player callbacks hide the ring once the video is
 * prepared and close the screen when it ends or fails. The lifecycle methods pause and resume the
 * surface and the player, and onDestroy releases the scene.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.jalvarix.distortion.Distortion;
import com.jalvarix.viewcore.animation.GLAlphaAnimation;
import com.jalvarix.viewcore.animation.GLAnimation;
import com.jalvarix.viewcore.animation.GLRotateAnimation;
import com.jalvarix.viewcore.animation.GLScaleAnimation;
import com.jalvarix.viewcore.interfaces.IGLPlayerListener;
import com.jalvarix.viewcore.interfaces.IGLQiuPlayerListener;
import com.jalvarix.viewcore.player.MediaHelp;
import com.jalvarix.viewcore.view.GLGroupView;
import com.jalvarix.viewcore.view.GLPanoView;
import com.jalvarix.viewcore.view.GLPlayerView;
import com.jalvarix.viewcore.view.GLPlayerView2;
import com.jalvarix.viewcore.view.GLRectView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The stereo VR player, started by GoUnity and TimeCount for result 101. It shows the VR index
 * page (toPage 0) or plays data, flat or panorama by isPanorama, each eye drawn through
 * Distortion. Back, the end of the video or a player error close it.
 */
public class GLIndexActivity extends Activity {
    private static final String TAG = "GLIndexActivity";

    /**
     * Only the value 0 is tested; any other value asks for playback of data.
     */
    private int toPage;
    private String data;
    /**
     * Only 1 selects the panorama player; any other value plays flat.
     */
    private int isPanorama;
    private int videoDimension;

    private ZenraliaSurfaceView surfaceView;
    /**
     * Every branch in onCreate sets scene, so the renderer and onDestroy use it without a check,
     * while playerView stays null on the index page and every use of it checks first.
     */
    GLGroupView scene;
    GLPlayerView playerView;
    private GLRectView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        toPage = intent.getIntExtra("toPage", 0);
        data = intent.getStringExtra("data");
        isPanorama = intent.getIntExtra("isPanorama", 0);
        videoDimension = intent.getIntExtra("videoDimension", 0);
        Log.i(TAG, "toPage=" + toPage + " data=" + data + " isPanorama=" + isPanorama + " videoDimension=" + videoDimension);

        // A null data falls back to the index page even when toPage asks for playback, so the
        // player is never given a null path.
        if (toPage == 0 || data == null) {
            scene = createIndexPage();
        } else if (isPanorama == 1) {
            scene = new GLPanoView(this);
            // Panorama events arrive through the static MediaHelp listener, which onDestroy clears
            // again. Flat playback uses a listener set on the view itself.
            playerView = new GLPlayerView2();
            MediaHelp.setListener(qiuPlayerListener);
        } else {
            scene = new GLGroupView(0f, 0f, 1f, 1f);
            // The rectangle uses the same fractional units as the scene's 0,0,1,1 box, so the
            // player sits inside the full view.
            playerView = new GLPlayerView(0.05f, 0.2f, 0.9f, 0.6f);
            playerView.setListener(playerListener);
        }
        if (playerView != null) {
            // videoDimension 0 is a 2D video; otherwise both eye pictures sit side by side in it
            playerView.setStereo(videoDimension != 0);
            playerView.setVideoPath(data);
            scene.addView(playerView);
            loadingView = new GLRectView(0.45f, 0.45f, 0.1f, 0.1f);
            loadingView.setBitmap(drawLoading());
            // 360 × 3600 = 1,296,000 degrees over 3,600,000 ms gives 0.36 degrees per ms, one full
            // turn each second for an hour, so the ring keeps spinning until it is hidden.
            GLAnimation turning = new GLRotateAnimation(360f * 3600, 0f, 0f, 1f);
            turning.setDuration(3600 * 1000L);
            loadingView.startAnimation(turning);
            scene.addView(loadingView);
        }

        // The surface is created after the scene, because the renderer calls scene as soon as the
        // GL surface exists.
        surfaceView = new ZenraliaSurfaceView(this);
        surfaceView.setRenderer(renderer);
        setContentView(surfaceView);
    }

    /**
     * The VR index page: a panel that fades and grows in.
     */
    private GLGroupView createIndexPage() {
        GLGroupView page = new GLGroupView(0f, 0f, 1f, 1f);
        GLRectView panel = new GLRectView(0.15f, 0.25f, 0.7f, 0.5f);
        panel.setBitmap(drawPanel());
        GLAnimation fadeIn = new GLAlphaAnimation(0f, 1f);
        fadeIn.setDuration(600);
        panel.startAnimation(fadeIn);
        GLAnimation growIn = new GLScaleAnimation(0.8f, 0.8f, 1f, 1f);
        growIn.setDuration(600);
        panel.startAnimation(growIn);
        page.addView(panel);
        return page;
    }

    private Bitmap drawPanel() {
        // The panel texture is 512 by 384; with Align.CENTER each line is centred on x 256, half
        // the width.
        Bitmap bitmap = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x1E, 0x2A, 0x44));
        canvas.drawRoundRect(new RectF(0, 0, 512, 384), 24, 24, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(56);
        canvas.drawText("VR影院", 256, 150, paint);
        paint.setTextSize(30);
        paint.setColor(Color.rgb(0xB0, 0xC4, 0xDE));
        canvas.drawText("请将手机放入VR眼镜", 256, 240, paint);
        canvas.drawText("按返回键退出", 256, 300, paint);
        return bitmap;
    }

    private Bitmap drawLoading() {
        // The arc's box is inset by 12 and the stroke is 12 wide, so the stroke reaches from 6 to
        // 122 and stays inside the 128 pixel bitmap. The 270 degree arc leaves a gap, which makes
        // the rotation visible.
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawArc(new RectF(12, 12, 116, 116), 0, 270, false, paint);
        return bitmap;
    }

    /**
     * Runs on the GL thread, not the UI thread; everything it touches is built in onCreate before
     * the surface is set.
     */
    GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            // GLSurfaceView calls this again whenever a new GL context is created, for example
            // after a pause, so the scene gets its setup each time.
            scene.onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The surface view and Distortion both receive every new size, for example after
            // rotation.
            ZenraliaSurfaceView.OnSurfaceChanged(width, height);
            Distortion.getInstance().setScreen(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Distortion distortion = Distortion.getInstance();
            // The same scene is drawn twice, eye 0 then eye 1, each after beforeDraw for that eye;
            // afterDraw runs once, after both.
            for (int eye = 0; eye < 2; eye++) {
                distortion.beforeDraw(eye);
                scene.draw(eye);
            }
            distortion.afterDraw();
        }
    };

    /**
     * Called only from the player listeners, and loadingView is always created together with a
     * player in onCreate.
     */
    private void onVideoPrepared() {
        loadingView.setVisible(false);
    }

    /**
     * Completion and error both end here and close the screen; the reason is only logged.
     */
    private void onVideoEnded(String reason) {
        Log.i(TAG, "video ended: " + reason);
        finish();
    }

    private IGLPlayerListener playerListener = new IGLPlayerListener() {
        @Override
        public void onPrepared(GLPlayerView glVideoView) {
            onVideoPrepared();
        }

        @Override
        public void onCompletion(GLPlayerView glVideoView) {
            onVideoEnded("completion");
        }

        @Override
        public boolean onInfo(GLPlayerView glVideoView, int what, Object extra) {
            Log.i(TAG, "info " + what + " " + extra);
            // The info is only logged, and false is returned; errors, by contrast, return true
            // after closing the screen.
            return false;
        }

        @Override
        public boolean onError(GLPlayerView glVideoView, int what, int extra) {
            onVideoEnded("error " + what + " " + extra);
            return true;
        }

        @Override
        public void onVideoSizeChanged(GLPlayerView glVideoView, int width, int height) {
            Log.i(TAG, "video size " + width + "x" + height);
        }

        @Override
        public void onSeekComplete(GLPlayerView glVideoView) {
        }

        @Override
        public void onBufferingUpdate(GLPlayerView glVideoView, int percent) {
        }

        @Override
        public void onTimedText(GLPlayerView glVideoView, String text) {
        }
    };

    private IGLQiuPlayerListener qiuPlayerListener = new IGLQiuPlayerListener() {
        @Override
        public void onPrepared(GLPlayerView2 glVideoView) {
            onVideoPrepared();
        }

        @Override
        public void onCompletion(GLPlayerView2 glVideoView) {
            onVideoEnded("completion");
        }

        @Override
        public boolean onInfo(GLPlayerView2 media, int what, Object extra) {
            Log.i(TAG, "info " + what + " " + extra);
            return false;
        }

        @Override
        public boolean onError(GLPlayerView2 media, int what) {
            onVideoEnded("error " + what);
            return true;
        }

        @Override
        public void onSeekComplete(GLPlayerView2 glVideoView) {
        }

        @Override
        public void onBufferingUpdate(GLPlayerView2 glVideoView, int progress) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        if (playerView != null) {
            // The player resumes after the surface and pauses before it in onPause, so it only
            // runs while the surface runs.
            playerView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (playerView != null) {
            playerView.pause();
        }
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scene.release();
        // Only the panorama branch set the static MediaHelp listener, so only that branch clears
        // it, and the static holder no longer points at this screen's listener.
        if (isPanorama == 1) {
            MediaHelp.setListener(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen, without setting a result.
        finish();
    }
}
