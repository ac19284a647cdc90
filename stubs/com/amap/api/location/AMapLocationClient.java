package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's location client (the real one needs AMap's positioning servers and a key).
 * It hands on to Android's own LocationManager for the last known position and to Geocoder for
 * its city, off the main thread, and answers on the main thread.
 */
public class AMapLocationClient {
    /** AMap's codes: no permission, no position, no city. */
    static final int ERROR_PERMISSION = 12;
    static final int ERROR_NO_LOCATION = 4;
    static final int ERROR_NO_CITY = 8;

    private static Geocoder geocoder;

    private final Context context;
    private AMapLocationListener listener;
    private volatile boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        new Thread(() -> {
            AMapLocation location = locate();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (started && listener != null) {
                    listener.onLocationChanged(location);
                }
            });
        }, "AMapLocationClient").start();
    }

    public void stopLocation() {
        started = false;
    }

    /** One geocoder for the process. */
    static synchronized Geocoder geocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context, Locale.CHINA);
        }
        return geocoder;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(ERROR_PERMISSION, null);
        }
        if (last == null) {
            return new AMapLocation(ERROR_NO_LOCATION, null);
        }
        try {
            List<Address> addresses = geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return new AMapLocation(0, addresses.get(0).getLocality());
            }
        } catch (Exception ignored) {
        }
        return new AMapLocation(ERROR_NO_CITY, null);
    }
}
