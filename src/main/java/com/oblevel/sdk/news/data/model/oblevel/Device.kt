/*
 * Carries device and app details plus a timestamp, serialised by Gson with packageName under the
 * JSON key "package"; only deviceId, packageName, ts and version must be given, and platform
 * defaults to "android". toSignatureString flattens the fields into one string for the signature.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oblevel.sdk.news.utils.toStringX

@Keep
data class Device(
    val androidId: String? = null,
    val brand: String? = null,
    val channel: String? = null,
    val deviceId: String,
    val imei: String? = null,
    val model: String? = null,
    val network: Int? = null,
    val oaid: String? = null,
    val operator: Int? = null,
    val osVersion: String? = null,
    @SerializedName(value = "package")
    val packageName: String,
    val platform: String = "android",
    val screenHeight: Int? = null,
    val screenWidth: Int? = null,
    val ts: Long,
    val uuid: String? = null,
    val version: Int,
    val versionCode: Long? = null,
    val versionName: String? = null,
) {

    /**
     * 生成签名内容
     */
    fun toSignatureString() = "${
        androidId.toStringX()
    }${
        brand.toStringX()
    }${
        channel.toStringX()
    }${
        deviceId.toStringX()
    }${
        imei.toStringX()
    }${
        model.toStringX()
    }${
        network.toStringX()
    }${
        oaid.toStringX()
    }${
        operator.toStringX()
    }${
        osVersion.toStringX()
    }${
        packageName.toStringX()
    }${
        platform.toStringX()
    }${
        screenHeight.toStringX()
    }${
        screenWidth.toStringX()
    }${
        ts
    }${
        uuid.toStringX()
    }${
        version.toStringX()
    }${
        versionCode.toStringX()
    }${
        versionName.toStringX()
    }"
}
