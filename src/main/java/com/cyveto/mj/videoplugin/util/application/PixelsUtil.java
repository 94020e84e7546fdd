/*
 * Converts between dp, sp and pixel units and reports screen size, all from one DisplayMetrics
 * kept in a static field on the first call; later calls ignore the context passed in.
 */
package com.cyveto.mj.videoplugin.util.application;

import android.content.Context;
import android.util.DisplayMetrics;

public class PixelsUtil {
    private static DisplayMetrics displayMetrics;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();

        }
        return displayMetrics;
    }

    public static int getWidthPixels(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getheightPixels(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = getDisplayMetrics(context).density;
        // Adding 0.5 before the cast rounds positive results to nearest: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
     */
    public static int px2dip(Context context, float px) {
        final float scale = getDisplayMetrics(context).density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp的单位 转成为 px
     */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so sp values grow with larger
        // system text.
        final float scale = getDisplayMetrics(context).scaledDensity;
        return (int) (scale * sp + 0.5f);
    }

}
