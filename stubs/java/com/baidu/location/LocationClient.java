package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK (not served): start() takes the position from Android's
 * location service (the last fix of the network, GPS or passive provider) and, when the option asks
 * for the address, the country/province/city/district/street from Android's Geocoder, then hands
 * one BDLocation to each registered listener on the main thread, unless stop() came first. Only the
 * members the app calls.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        new Thread("LocationClient") {
            @Override
            public void run() {
                final BDLocation location = locate();
                // Listeners are called on the main thread, after the caller had its chance to
                // register them (the app registers right after start()).
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        List<BDAbstractLocationListener> copy;
                        synchronized (listeners) {
                            copy = new ArrayList<BDAbstractLocationListener>(listeners);
                        }
                        for (BDAbstractLocationListener listener : copy) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }.start();
    }

    /** No fix is handed on after this, until the next start(). */
    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation bdLocation = new BDLocation();
        Location fix = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            for (String provider : PROVIDERS) {
                try {
                    fix = locationManager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.i(TAG, "locate: " + provider + " " + e);
                }
                if (fix != null) {
                    break;
                }
            }
        }
        if (fix == null) {
            Log.i(TAG, "locate: no position");
            return bdLocation;
        }
        bdLocation.latitude = fix.getLatitude();
        bdLocation.longitude = fix.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    bdLocation.country = address.getCountryName();
                    bdLocation.province = address.getAdminArea();
                    bdLocation.city = address.getLocality();
                    bdLocation.district = address.getSubLocality();
                    bdLocation.street = address.getThoroughfare();
                    bdLocation.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                Log.i(TAG, "locate: geocoder " + e);
            }
        }
        Log.i(TAG, "locate: " + bdLocation.city + " " + bdLocation.district);
        return bdLocation;
    }
}
