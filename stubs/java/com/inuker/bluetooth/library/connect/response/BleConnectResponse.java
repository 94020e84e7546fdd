package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library, not served): the answer to BluetoothClient.connect, on the main
 * thread; code 0 = connected, -1 = failed.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
