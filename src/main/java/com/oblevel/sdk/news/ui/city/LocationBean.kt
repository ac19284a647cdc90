package com.oblevel.sdk.news.ui.city

import com.oblevel.sdk.news.provider.LocationStatus

/**
 * 定位实体类
 */
data class LocationBean(
    val city: String?,
    val locationStatus: LocationStatus = LocationStatus.INIT
)
