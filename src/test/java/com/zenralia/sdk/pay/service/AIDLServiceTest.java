/*
 * Sets up AIDLService under Robolectric and calls its binder the way a remote client would,
 * checking that a login result sent over the binder reaches the listener registered with MjPaySdk.
 */
package com.zenralia.sdk.pay.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.zenralia.sdk.pay.utils.MjPaySdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AIDLServiceTest {

    @Test
    public void aBoundClientsLoginCallbackReachesTheSdk() throws Exception {
        // Only login results are recorded; the other callbacks are left empty.
        final List<String> logins = new ArrayList<String>();
        MjPaySdk.getInstance().start(new MjPaySdk.MjPayListener() {
            @Override public void onLoginCallback(String result) { logins.add(result); }
            @Override public void onVerifyCallback(String code) { }
            @Override public void onPayCallback(String c, String d, String a1, String a2, String a3) { }
            @Override public void onGetBalanceCallback(String json) { }
        });
        // setupService creates the service, and onBind is given an intent whose action equals the
        // interface descriptor.
        IBinder binder = Robolectric.setupService(AIDLService.class).onBind(new Intent("com.zenralia.sdk.pay.service.IAIDLService"));
        // as a remote client sends it
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // AIDL-generated stubs check this token against their descriptor before reading any
        // arguments.
        data.writeInterfaceToken("com.zenralia.sdk.pay.service.IAIDLService");
        data.writeString("{\"code\":\"0\",\"uid\":\"\"}");
        // FIRST_CALL_TRANSACTION + 1 selects the interface's second method in declaration order,
        // called with the one string argument written above.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
        // readException rethrows anything the service wrote to the reply, so a failure inside the
        // service fails the test here.
        reply.readException();
        // The callback is delivered through the main looper, so it has to be idled before the list
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("{\"code\":\"0\",\"uid\":\"\"}"), logins);
        // The SDK is a singleton, so stopping it keeps this listener from receiving other tests'
        // callbacks.
        MjPaySdk.getInstance().stop();
    }
}
