/*
 * Stands in for the platform Geocoder in Robolectric tests. getFromLocation picks the DISTRICTS
 * row closest to the given position and returns it as a single Chinese address, and isPresent
 * reports the service as available.
 */
package com.rensadex.thome;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Host fix for Robolectric, whose Geocoder knows no place: like a phone's, this one answers the address of a
 * position, the nearest district of a small table (province, city, district, centre).
 */
@Implements(Geocoder.class)
public class ShadowHostGeocoder {
    /**
     * Each row holds province, city, district, then the centre's latitude and longitude as decimal
     * strings. The strings are parsed again on every lookup, and row order decides ties.
     */
    static final String[][] DISTRICTS = {
            {"北京市", "北京市", "朝阳区", "39.92", "116.44"},
            {"上海市", "上海市", "徐汇区", "31.19", "121.44"},
            {"广东省", "广州市", "天河区", "23.12", "113.36"},
            {"西藏自治区", "拉萨市", "城关区", "29.65", "91.13"},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        String[] nearest = DISTRICTS[0];
        double best = Double.MAX_VALUE;
        // Compares squared distances in degrees, so no square root is needed. For example, (39.9,
        // 116.45) is 0.02² + 0.01² = 0.0005 from the first row and picks it. The strict < keeps
        // the earlier row on a tie.
        for (String[] district : DISTRICTS) {
            double dLat = latitude - Double.parseDouble(district[3]);
            double dLng = longitude - Double.parseDouble(district[4]);
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = district;
            }
        }
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea(nearest[0]);
        address.setLocality(nearest[1]);
        address.setSubLocality(nearest[2]);
        // The one address line joins province, city and district with no separator.
        address.setAddressLine(0, nearest[0] + nearest[1] + nearest[2]);
        return Collections.singletonList(address);
    }
}
