package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): the options of a LocationClient, only the
 * members the app calls.
 */
public class LocationClientOption {
    boolean isNeedAddress;

    public LocationClientOption() {
    }

    /** Whether a fix should carry the address (country, province, city, district, street). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
