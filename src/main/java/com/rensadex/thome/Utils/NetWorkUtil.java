/*
 * Reads the current Wi-Fi connection's IP and SSID through WifiManager, and offers a
 * click-debounce check. The debounce check shares one static timestamp across all callers.
 */
package com.rensadex.thome.Utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkUtil {


    //得到ipaddress
    public static int getLocalIP(Context mContext) {
        WifiManager wifiManager =
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo packs the IPv4 address into an int, with the first octet in the lowest byte.
        return wifiInfo.getIpAddress();
    }



    public static String getSSID(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Android reports this placeholder when the SSID is unavailable, and otherwise wraps a
        // known SSID in quotes, which are stripped below.
        if (ssid .equals("<unknown ssid>")) {
            ssid = "";
        } else {
            ssid = ssid.replace("\"", "");
        }
        return ssid;
    }




    //屏蔽连续点击事件
    static long lastClickTime = 0;
    static final int MIN_CLICK_DELAY_TIME = 1000;


    /**
     * Returns true only when at least MIN_CLICK_DELAY_TIME ms have passed since the previous call.
     * The timestamp updates on every call, so taps 600 ms apart after the first all return false.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }

        lastClickTime = curClickTime;
        return flag;
    }
}
