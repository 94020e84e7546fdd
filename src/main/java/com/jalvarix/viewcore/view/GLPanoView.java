package com.jalvarix.viewcore.view;

import android.app.Activity;
import android.util.Log;

/**
 * The panorama scene, filling the eye; finish() closes the activity that shows it.
 */
public class GLPanoView extends GLGroupView {
    private static final String TAG = "GLPanoView";
    private static Activity sActivity;
    private final Activity activity;

    public GLPanoView(Activity activity) {
        super(0f, 0f, 1f, 1f);
        this.activity = activity;
        sActivity = activity;
    }

    @Override
    public void release() {
        super.release();
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    /**
     * Closes the panorama shown now, if any.
     */
    public static void finish() {
        Activity activity = sActivity;
        sActivity = null;
        if (activity != null && !activity.isFinishing()) {
            Log.i(TAG, "finish " + activity);
            activity.finish();
        }
    }
}
