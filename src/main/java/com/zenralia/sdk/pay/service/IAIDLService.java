/*
 * Binder interface, laid out the way AIDL generates one, that carries a login result string across
 * processes. A caller turns an IBinder into an IAIDLService through Stub.asInterface. A remote
 * binder is wrapped in Proxy, which writes each call into a Parcel and blocks on transact. On the
 * service side, Stub.onTransact reads the Parcel back and invokes the implementing method. Both
 * ends depend on sharing the descriptor string and the transaction codes.
 */
package com.zenralia.sdk.pay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * @ClassName IAIDLService
 * @Description 远程服务AIDL接口
 */
public interface IAIDLService extends IInterface {

    public void registerCallback(String arg) throws RemoteException;
    public void loginCallback(String result) throws RemoteException;

    public static abstract class Stub extends Binder implements IAIDLService {
        /**
         * Interface token that Proxy writes and onTransact checks with enforceInterface. Both ends
         * must use the same string, or the call is rejected.
         */
        private static final String descriptor = "com.zenralia.sdk.pay.service.IAIDLService";

        public Stub() {
            this.attachInterface(this, descriptor);
        }

        public IBinder asBinder() {
            return this;
        }

        public static IAIDLService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within one process the binder is the Stub itself, so calls reach it directly without
            // marshalling.
            IInterface iin = obj.queryLocalInterface(descriptor);
            if (((iin != null) && (iin instanceof IAIDLService))) {
                return ((IAIDLService) iin);
            }
            return new IAIDLService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {

            switch (code) {
            // Answers the framework's query for this binder's descriptor.
            case INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
            case TRANSACTION_registerCallback: {
                // Reads must follow the order in which Proxy wrote the data: the token first, then
                // one string.
                data.enforceInterface(descriptor);
                String arg0 = data.readString();
                this.registerCallback(arg0);
                // Marks success, so the caller's readException returns normally.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onLoginCallback: {
                data.enforceInterface(descriptor);
                String result = data.readString();
                this.loginCallback(result);
                reply.writeNoException();
                return true;
            }
            }

            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAIDLService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    data.writeString(arg);
                    // Flags 0 make a synchronous call that waits for the reply Parcel.
                    remote.transact(Stub.TRANSACTION_registerCallback, data,
                            reply, 0);
                    // Rethrows on the caller's side any exception the service recorded in the
                    // reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so they are returned in finally even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void loginCallback(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(descriptor);
                    data.writeString(result);
                    remote.transact(Stub.TRANSACTION_onLoginCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Stub and Proxy.
         * Renumbering them breaks calls from any process built with the old values.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onLoginCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
