/*
 * Stand-in for the Unity game host activity (not served): a plain Activity with the statics the pay SDK calls. It counts as
 * started from onCreate to onDestroy, logs and records every result it is handed, and hands the
 * pay-confirmation choice to the inner callback its game code sets.
 */
package com.zenralia.sdk.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zenralia.sdk.pay.utils.MjPaySdk;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivity extends Activity {

    private static final String TAG = "UnityPlayerActivity";
    private static boolean sStarted = false;
    private static MjPaySdk.InnerCallBack sInnerCallBack = null;
    private static final List<String> sReceived = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sStarted = true;
    }

    @Override
    protected void onDestroy() {
        sStarted = false;
        super.onDestroy();
    }

    public static boolean isStart() {
        return sStarted;
    }

    public static MjPaySdk.InnerCallBack getInnerCallBack() {
        return sInnerCallBack;
    }

    public static void setInnerCallBack(MjPaySdk.InnerCallBack callBack) {
        sInnerCallBack = callBack;
    }

    public static void onLoginCallback(String result) {
        record("onLoginCallback", result);
    }

    public static void onVerifyCallback(String code) {
        record("onVerifyCallback", code);
    }

    public static void onPayCallback(String code, String desc, String arg1, String arg2, String arg3) {
        record("onPayCallback", code + "|" + desc + "|" + arg1 + "|" + arg2 + "|" + arg3);
    }

    public static void unitySendMessage(String method, String message) {
        record(method, message);
    }

    /**
     * What the host was handed so far, as "method:argument" lines.
     */
    public static List<String> getReceived() {
        synchronized (sReceived) {
            return new ArrayList<String>(sReceived);
        }
    }

    private static void record(String method, String arg) {
        Log.i(TAG, method + " " + arg);
        synchronized (sReceived) {
            sReceived.add(method + ":" + arg);
        }
    }
}
