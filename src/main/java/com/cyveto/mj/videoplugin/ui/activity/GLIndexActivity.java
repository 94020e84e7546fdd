package com.cyveto.mj.videoplugin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.jalvarix.distortion.Distortion;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The stereo VR player, started by GoUnity and TimeCount for result 101. It shows the VR index
 * page (toPage 0) or plays data, flat or panorama by isPanorama, each eye drawn through
 * Distortion.
 */
public class GLIndexActivity extends Activity {
    private static final String TAG = "GLIndexActivity";

    private int toPage;
    private String data;
    private int isPanorama;
    private int videoDimension;

    private ZenraliaSurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Intent intent = getIntent();
        toPage = intent.getIntExtra("toPage", 0);
        data = intent.getStringExtra("data");
        isPanorama = intent.getIntExtra("isPanorama", 0);
        videoDimension = intent.getIntExtra("videoDimension", 0);
        Log.i(TAG, "toPage=" + toPage + " data=" + data + " isPanorama=" + isPanorama + " videoDimension=" + videoDimension);

        surfaceView = new ZenraliaSurfaceView(this);
        surfaceView.setRenderer(renderer);
        setContentView(surfaceView);
    }

    private GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            ZenraliaSurfaceView.OnSurfaceChanged(width, height);
            Distortion.getInstance().setScreen(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Distortion distortion = Distortion.getInstance();
            for (int eye = 0; eye < 2; eye++) {
                distortion.beforeDraw(eye);
            }
            distortion.afterDraw();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
    }

    @Override
    protected void onPause() {
        surfaceView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
