package com.oblevel.sdk.news.utils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oblevel.sdk.news.ui.city.LocationBean

/**
 * The SDK-wide state that screens observe.
 */
class SdkAppViewModel : ViewModel() {
    val sdkConfigLiveData = MutableLiveData(SdkConfig())
    val locationInfo = MutableLiveData<LocationBean>()
    /** 0 not ready (not started, or failed), 1 ready, 2 starting. */
    val bytedanceDspInitStatus = MutableLiveData(0)
}
