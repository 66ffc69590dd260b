/*
 * Stand-in for Baidu's BDLocation (com.baidu.location), which no registry here serves: one fix and
 * its address. LocationClient fills it; a fix without an address has no province.
 */
package com.baidu.location;

/**
 * Unlike Baidu's BDLocation there is no getLocType, so a failed fix shows only as 0, 0 with null
 * address fields.
 */
public class BDLocation {

    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String country;
    String cityCode;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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

    public String getCountry() {
        return country;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
