/*
 * Bound service that gives other processes an IAIDLService binder for delivering login results.
 * Each bind creates a new ImplAIDLService, and that object forwards each result into this app.
 */
package com.zenralia.sdk.pay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.utils.MjPaySdk;

/**
 * @ClassName AIDLService
 * @Description 远程服务
 */
public class AIDLService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ImplAIDLService();
    }

    public class ImplAIDLService extends IAIDLService.Stub {

        @Override
        public void registerCallback(String arg) throws RemoteException {
            // Only logs. Registering leaves no state behind.
            Log.d("test2", "registerCallback");
        }

        @Override
        public void loginCallback(String result) throws RemoteException {
            // Standalone SDK mode takes priority. Otherwise the result goes to the first started
            // activity in the order checked, and it is dropped if none of them is started.
            if (MjPaySdk.mIsStart) {
                MjPaySdk.getInstance().onLoginCallback(result);
            } else {
                if (UnityPlayerActivity.isStart()) {
                    UnityPlayerActivity.onLoginCallback(result);
                } else if (ZenraliaActivity.isStart()) {
                    ZenraliaActivity.onLoginCallback(result);
                } else if (ZenraliaDaydreamActivity.isStart()) {
                    ZenraliaDaydreamActivity.onLoginCallback(result);
                }
            }
        }
    }
}
