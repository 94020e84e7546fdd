/*
 * Forwards device orientation readings to a single registered callback; readings reported as
 * unknown are dropped, and nothing is delivered until setCallBack supplies a receiver and the
 * inherited enable() has started the listener.
 */
package com.cyveto.mj.videoplugin.util;

import android.content.Context;
import android.view.OrientationEventListener;

public class SreenOrientationListener extends OrientationEventListener {

    private Context context;

    public SreenOrientationListener(Context context) {
        super(context);
        this.context = context;
    }

    public boolean getIsHomeAtLeft() {
        return isHomeAtLeft;
    }

    public OrientationCallBack mCallBack;

    private boolean isHomeAtLeft = false;

    @Override

    public void onOrientationChanged(int orientation) {

        // The platform reports ORIENTATION_UNKNOWN when the device lies roughly flat, so such
        // readings never reach the callback.
        if (orientation != ORIENTATION_UNKNOWN) {
            if (mCallBack != null) {
                mCallBack.callBack(orientation);
            }
        }
    }

    public void setCallBack(OrientationCallBack callBack) {
        this.mCallBack = callBack;

    }

    public interface OrientationCallBack {
        void callBack(int orientation);

    }


}
