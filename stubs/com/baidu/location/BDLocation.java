// Stand-in for Baidu's location SDK (a location service, not rebuilt): one fix.
package com.baidu.location;

/**
 * Each value is fixed when the fix is built, and nothing can change it afterwards, unlike Baidu's
 * BDLocation, which has setters.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    private final int locType;
    private final double latitude, longitude;
    private final String city, province;

    BDLocation(int locType, double latitude, double longitude, String city, String province) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
