package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): the listener a LocationClient delivers its
 * fixes to, on the main thread.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
