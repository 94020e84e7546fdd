package com.cyveto.zenralia;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Zenralia VR runtime (not served): the runtime's host activity. It builds the
 * ZenraliaSurfaceView in onCreate; the subclass sets the renderer, shows it and drives its
 * onPause/onResume.
 */
public class ZenraliaVrActivity extends Activity {
    private ZenraliaSurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new ZenraliaSurfaceView(this);
    }

    public ZenraliaSurfaceView getSurfaceView() {
        return surfaceView;
    }
}
