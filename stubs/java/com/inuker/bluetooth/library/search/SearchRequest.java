package com.inuker.bluetooth.library.search;

/**
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library, not served): a scan of BLE devices, times rounds of duration ms.
 */
public class SearchRequest {
    final int duration;
    final int times;

    SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public int getDuration() {
        return duration;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration;
        private int times;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
