package com.zenralia.sdk.pay.widget.utils;

import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;

/**
 * Hit test ("crash") of the gaze pointer against the dialog's buttons.
 */
public class CrashUtils {

    /**
     * Scales the normalized pointer to the dialog texture size and returns the button under it:
     * 0 none, 1 cancel, 2 confirm.
     */
    public static int crashButton(int texWidth, int texHeight) {
        float[] tracker = ZenraliaPaySdkCanvas.trackerXY;
        if (tracker == null) {
            return 0;
        }
        float x = tracker[0] * texWidth;
        float y = tracker[1] * texHeight;
        if (x > ZenraliaPaySdkCanvas.btnCancelLeft && x < ZenraliaPaySdkCanvas.btnCancelRight
                && y > ZenraliaPaySdkCanvas.btnCancelTop && y < ZenraliaPaySdkCanvas.btnCancelBottom) {
            return 1;
        }
        if (x > ZenraliaPaySdkCanvas.btnConfirmLeft && x < ZenraliaPaySdkCanvas.btnConfirmRight
                && y > ZenraliaPaySdkCanvas.btnConfirmTop && y < ZenraliaPaySdkCanvas.btnConfirmBottom) {
            return 2;
        }
        return 0;
    }
}
