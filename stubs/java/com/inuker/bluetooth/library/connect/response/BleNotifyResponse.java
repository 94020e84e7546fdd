package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library, not served): onResponse answers the subscription (0 = done),
 * onNotify brings each value the device pushes; both on the main thread.
 */
public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
