package com.jalvarix.viewcore.view;

import android.app.Activity;
import android.util.Log;

/**
 * The panorama view. finish() closes the activity that shows it.
 */
public class GLPanoView {
    private static final String TAG = "GLPanoView";
    private static Activity sActivity;

    public GLPanoView(Activity activity) {
        sActivity = activity;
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
