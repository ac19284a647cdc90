/*
 * Keeps the user's selected city and the last located city in Preference-delegated values. It
 * posts the current one, with a LocationStatus, to SdkAppInstance.appViewModel.locationInfo.
 * getCurrentCity prefers the selection over the location. requestLocation asks
 * SdkAppInstance.locationProvider for a place name, cuts it at the first matching city unit,
 * stores it, and posts the outcome through setCity. initCity posts a saved selection without
 * locating.
 */
package com.oblevel.sdk.news.utils

import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.provider.ResultCallback
import com.oblevel.sdk.news.provider.cityUnit
import com.oblevel.sdk.news.ui.city.LocationBean

/**
 * 存储选择的城市、定位的城市，设置和获取当前城市
 */
object CityPreferencesUtil {
    const val select_city = "select_city"
    const val location_city = "location_city"


    private var currentCity = ""

    /**
     * A non-blank selected city wins. Otherwise a non-blank located city is used, and if both are
     * blank the result is blank.
     */
    fun getCurrentCity(): String {
        val selectCity: String by Preference(select_city, "")
        val locationCity: String by Preference(location_city, "")
        var currentCity = ""
        if (selectCity.isBlank()){
            if (locationCity.isNotBlank()){
                currentCity = locationCity
            }
        }else{
            currentCity = selectCity
        }
        return currentCity
    }

    fun initCity(){
        var selectCity: String by Preference(select_city, "")
        if (selectCity.isNotBlank()) {
            setCity(LocationStatus.SUCCESS, getCurrentCity())
        }
    }

    /**
     * Locates when called from an activity or when no city is known. Otherwise it posts SUCCESS
     * with the stored city. A missing provider posts FAILED at once; otherwise POSITIONING is
     * posted before the request starts.
     */
    fun requestLocation(isActivity:Boolean = false) {
        if (isActivity || getCurrentCity().isBlank()){
            val locationProvider = SdkAppInstance.locationProvider
            if (locationProvider == null){
                setCity(LocationStatus.FAILED)
                return
            }
            setCity(LocationStatus.POSITIONING)
            locationProvider.getLocationInfo(object : ResultCallback{
                override fun onResult(result: String?) {
                    // A null or blank result posts FAILED and leaves both stored cities untouched.
                    if (result.isNullOrBlank()) {
                        setCity(LocationStatus.FAILED)
                    } else {
                        var currentCity: String = result
                        // 去掉第一个匹配到的城市单位后缀
                        for (unit in cityUnit) {
                            if (currentCity.contains(unit)) {
                                // The unit and what follows it are dropped. If a unit is "市",
                                // "杭州市" and "杭州市西湖区" both become "杭州".
                                currentCity = currentCity.substring(0, currentCity.indexOf(unit))
                                SdkLogger.error("currentCity:$currentCity")
                                break
                            }
                        }
                        // The located city is always stored. It becomes the selected city only on
                        // a non-activity request with no prior selection, so an existing selection
                        // is kept.
                        var locationCity: String by Preference(location_city, "")
                        locationCity = currentCity
                        var selectCity: String by Preference(select_city, "")
                        if (!isActivity && selectCity.isBlank()) {
                            selectCity = currentCity
                        }
                        SdkLogger.error("requestLocation${currentCity}")
                        // ACTIVITY_SUCCESS lets observers tell an activity-triggered result apart
                        // from the automatic one.
                        val status =
                            if (isActivity) LocationStatus.ACTIVITY_SUCCESS else LocationStatus.SUCCESS
                        setCity(status, currentCity)
                    }
                }

            })
        }else{
            setCity(LocationStatus.SUCCESS)
        }


    }


    /**
     * When city is null, getCurrentCity supplies the stored value. This is how requestLocation's
     * FAILED, POSITIONING and plain SUCCESS posts carry the stored city.
     */
    fun setCity(status: LocationStatus, city: String? = null) {
        SdkAppInstance.appViewModel.locationInfo.postValue(
            LocationBean(
                city ?: getCurrentCity(), status
            )
        )
    }


    fun setCurrentCity(currentCity: String) {
        CityPreferencesUtil.currentCity = currentCity
    }
}
