package com.cyveto.zenralia;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.WindowManager;

/**
 * Stand-in for the Zenralia VR runtime (not served): the runtime's GL surface. It asks for an
 * OpenGL ES 2 context, logs the runtime settings the callers pass, tells ZenraliaSDK the surface
 * size, from which the eye textures are sized, and while resumed hands ZenraliaSDK the game
 * rotation vector sensor's readings as the head pose.
 */
public class ZenraliaSurfaceView extends GLSurfaceView implements SensorEventListener {
    private String glassesKey = "";
    private final SensorManager sensorManager;
    private final Display display;

    public ZenraliaSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public void setTimeWarp(boolean timeWarp) {
        ZenraliaSDK.LogTrace("setTimeWarp " + timeWarp);
    }

    public void setMultiThread(boolean multiThread) {
        ZenraliaSDK.LogTrace("setMultiThread " + multiThread);
    }

    /**
     * The runtime remembers the glasses of the world entered last (see GetLastZenraliaWorld).
     */
    public void setGlassesKey(String glassesKey) {
        this.glassesKey = glassesKey == null ? "" : glassesKey;
        ZenraliaSDK.setLastGlassesKey(this.glassesKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        ZenraliaSDK.setHeadRotation(event.values, display.getRotation());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Called by a renderer's onSurfaceChanged on the GL thread.
     */
    public static void OnSurfaceChanged(int width, int height) {
        ZenraliaSDK.setScreenSize(width, height);
    }
}
