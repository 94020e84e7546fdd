/*
 * Forwards a message to Android's Log.d under the given tag.
 */
package com.iflytek.pro;

import android.util.Log;

public class DebugLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
