/*
 * Supplies the current city name to the SDK's ResultCallback. It creates a new AMap location
 * client for every request, and that client stops after its first location update.
 */
package com.oblevel.sdk.location

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.oblevel.sdk.news.provider.LocationProvider
import com.oblevel.sdk.news.provider.ResultCallback

class AmapLocationProvider(private val context: Context): LocationProvider {

    private class AmapLocationCallback(
        private val client: AMapLocationClient,
        private val callback: ResultCallback
    ) : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation) {
            // Stopping on the first update makes each request a single-shot lookup. On any nonzero
            // error code the callback gets an empty string rather than null.
            client.stopLocation()
            if (location.getErrorCode() == 0) {
                callback.onResult(location.getCity())
            } else {
                callback.onResult("")
            }
        }
    }

    override fun getLocationInfo(callback: ResultCallback) {
        val client = AMapLocationClient(context)
        client.setLocationListener(AmapLocationCallback(client, callback))
        client.startLocation()
    }
}
