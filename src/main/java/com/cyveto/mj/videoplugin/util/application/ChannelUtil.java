/*
 * Reads a channel identifier from the app's manifest meta-data, using the DEVELOPER_CHANNEL_ID key
 * by default, and returns "000" when the key is absent or the lookup fails.
 */
package com.cyveto.mj.videoplugin.util.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
    public static String getChannelCode(Context context) {
        return getChannelCode(context, "DEVELOPER_CHANNEL_ID");
    }

    public static String getChannelCode(Context context,String metadata) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; the resulting exception is caught
            // below and yields the fallback.
            Object channelNo = appInfo.metaData.get(metadata);
            if (null != channelNo) {
                return channelNo.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "000";
    }
}
