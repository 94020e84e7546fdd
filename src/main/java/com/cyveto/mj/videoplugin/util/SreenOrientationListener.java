package com.cyveto.mj.videoplugin.util;

import android.content.Context;
import android.view.OrientationEventListener;

public class SreenOrientationListener extends OrientationEventListener {

    private Context context;

    public SreenOrientationListener(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
    }

    public boolean getIsHomeAtLeft() {
        return isHomeAtLeft;
    }

    /**
     * Stays null until setCallBack, and readings are dropped until then.
     */
    public OrientationCallBack mCallBack;

    private boolean isHomeAtLeft = false;

    @Override

    public void onOrientationChanged(int paramInt) {

        // -1 is ORIENTATION_UNKNOWN, sent while the device lies flat, so only angles 0–359 reach
        // the callback.
        if (paramInt != -1) {
            if (mCallBack != null) {
                mCallBack.callBack(paramInt);
            }
        }
    }

    public void setCallBack(OrientationCallBack pCallBack) {
        this.mCallBack = pCallBack;

    }

    public interface OrientationCallBack {
        void callBack(int orientation);

    }


}
