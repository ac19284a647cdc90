/*
 * Sets the shadow of the geocoder that AMapLocationClient.geocoder returns for the test
 * application, so fromLocation answers with a single address whose locality is city.
 */
package com.amap.api.location;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

/** Sets the city that the location stand-in's geocoder finds. */
public final class LocationTestSupport {

    public static void geocodesTo(String city) {
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf(AMapLocationClient.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
    }
}
