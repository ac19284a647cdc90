package com.amap.api.location;

/**
 * Part of the stand-in for AMap's location SDK.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
