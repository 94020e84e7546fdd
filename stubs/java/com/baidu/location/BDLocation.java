package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): one fix, with the address parts that
 * LocationClient got from Android's Geocoder (null when there is no address).
 */
public class BDLocation {
    double latitude;
    double longitude;
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String street;

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
