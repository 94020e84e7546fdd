package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library, not served): the answer to BluetoothClient.write (0 = written), on the main thread.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
