package com.cyveto.zenralia;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the Zenralia VR runtime (not served): the runtime's GL surface. It asks for an
 * OpenGL ES 2 context, keeps the runtime settings the callers pass and tells ZenraliaSDK the
 * surface size, from which the eye textures are sized.
 */
public class ZenraliaSurfaceView extends GLSurfaceView {
    private boolean timeWarp;
    private boolean multiThread;
    private String glassesKey = "";

    public ZenraliaSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public void setTimeWarp(boolean timeWarp) {
        this.timeWarp = timeWarp;
        ZenraliaSDK.LogTrace("setTimeWarp " + timeWarp);
    }

    public void setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
        ZenraliaSDK.LogTrace("setMultiThread " + multiThread);
    }

    /**
     * The runtime remembers the glasses of the world entered last (see GetLastZenraliaWorld).
     */
    public void setGlassesKey(String glassesKey) {
        this.glassesKey = glassesKey == null ? "" : glassesKey;
        ZenraliaSDK.setLastGlassesKey(this.glassesKey);
    }

    /**
     * Called by a renderer's onSurfaceChanged on the GL thread.
     */
    public static void OnSurfaceChanged(int width, int height) {
        ZenraliaSDK.setScreenSize(width, height);
    }
}
