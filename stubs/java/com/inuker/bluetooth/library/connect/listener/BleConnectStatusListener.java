package com.inuker.bluetooth.library.connect.listener;

/**
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library, not served): told of every change of a device's link, on the
 * main thread; status 0x10 = connected, 0x20 = disconnected.
 */
public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
