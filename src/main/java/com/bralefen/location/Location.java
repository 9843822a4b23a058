/*
 * Keeps the most recent location in static fields that are written by AMap in the same package and
 * read anywhere through public getters. All accessors are synchronized because AMap's geocoding
 * thread writes the address while UI code reads it.
 */
package com.bralefen.location;

import android.text.TextUtils;

/**
 * 最近一次定位结果，由AMap填入，开播、日志等处读取
 */
public class Location {
    private static double sLatitude = 0;
    private static double sLongitude = 0;
    /**
     * Separates "never located" from a real position at 0,0.
     */
    private static boolean sHasLocation = false;
    private static String sProvince = "";
    private static String sCity = "";
    private static String sDistrict = "";

    /**
     * Package-private, so only classes in this package can update it.
     */
    static synchronized void setLocation(double latitude, double longitude) {
        sLatitude = latitude;
        sLongitude = longitude;
        sHasLocation = true;
    }

    static synchronized void setAddress(String province, String city, String district) {
        // Geocoder fields may be null; storing "" keeps the getters free of null.
        sProvince = province == null ? "" : province;
        sCity = city == null ? "" : city;
        sDistrict = district == null ? "" : district;
    }

    public static synchronized String getLocationProvince() {
        return sProvince;
    }

    public static synchronized String getLocationCity() {
        return sCity;
    }

    public static synchronized String getLocationDistrict() {
        return sDistrict;
    }

    /**
     * 经纬度，"经度,纬度"，未定位时为空串
     */
    public static synchronized String getLocationLoc() {
        // Longitude comes first. For example, latitude 39.9 and longitude 116.4 give "116.4,39.9".
        return sHasLocation ? sLongitude + "," + sLatitude : "";
    }

    public static synchronized double getLatitude() {
        return sLatitude;
    }

    public static synchronized double getLongtitude() {
        return sLongitude;
    }

    /**
     * 开播准备页显示的位置：城市加区县
     */
    public static synchronized String getPictureVideoLocation() {
        // Falls back to the province when the city is empty. If the district is empty or equals
        // the city, only the city is returned; otherwise it returns, for example, "Shenzhen
        // Nanshan".
        String city = TextUtils.isEmpty(sCity) ? sProvince : sCity;
        if (TextUtils.isEmpty(sDistrict) || sDistrict.equals(city)) {
            return city;
        }
        return city + " " + sDistrict;
    }

    /**
     * 直播的位置：城市，没有城市时为省份
     */
    public static synchronized String getLocation() {
        return TextUtils.isEmpty(sCity) ? sProvince : sCity;
    }
}
