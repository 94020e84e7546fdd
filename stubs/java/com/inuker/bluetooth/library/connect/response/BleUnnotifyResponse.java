package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library, not served): the answer to BluetoothClient.unnotify, on the main thread.
 */
public interface BleUnnotifyResponse {
    void onResponse(int code);
}
