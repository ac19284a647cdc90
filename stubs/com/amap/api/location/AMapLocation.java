package com.amap.api.location;

/**
 * Part of the stand-in for AMap's location SDK (its client needs AMap's servers and a key): a
 * located city, or an error code.
 */
public class AMapLocation {
    private final int errorCode;
    private final String city;

    AMapLocation(int errorCode, String city) {
        this.errorCode = errorCode;
        this.city = city;
    }

    /** 0 when located. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
