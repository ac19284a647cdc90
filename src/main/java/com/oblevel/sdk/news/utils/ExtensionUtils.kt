/*
 * Kotlin extension helpers shared across the SDK: null-tolerant string conversions, hex digests,
 * URL encoding, Gson round-trips that reshape an object into another type or a map, an OkHttp call
 * that yields null on I/O failure, Intent parcel transport through a wrapping bundle, and status
 * bar styling for night mode. Every Gson helper goes through SdkAppInstance.gson, so that
 * instance's configuration decides how fields and values are mapped.
 */
package com.oblevel.sdk.news.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.oblevel.sdk.news.R
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.HashMap

/**
 * Both digests return lowercase hex with two characters per byte, so MD5 gives 32 characters and
 * SHA-1 gives 40.
 */
fun String.md5(): String = hashString(this, "MD5")
fun String.sha1(): String = hashString(this, "SHA-1")

fun String?.toStringX(): String = this ?: ""

// Null-safe substring; endIndex is clamped to the string length
fun String?.substringX(startIndex: Int, endIndex: Int): String {
    if (this == null) {
        return ""
    }
    // Only endIndex is clamped: "abc".substringX(1, 10) uses an end of 3 and returns "bc", while
    // startIndex is passed through as given.
    return this.substring(
        startIndex,
        if (endIndex > length) {
            length
        } else {
            endIndex
        }
    )
}

fun Number?.toStringX(): String = this?.toString() ?: ""

/**
 * A null receiver is encoded as the empty string rather than the text "null".
 */
fun String?.urlEncode(): String = URLEncoder.encode(this ?: "", "utf-8")

/**
 * Converts by serializing to JSON and parsing back, and the reified O lets the TypeToken keep
 * generic arguments such as List<Item>.
 */
inline fun <I, reified O> I.convert(): O {
    return SdkAppInstance.gson.fromJson(
        SdkAppInstance.gson.toJson(this),
        object : TypeToken<O>() {}.type
    )
}

inline fun <reified T> Gson.fromJson(s: String): T {
    return fromJson(s, T::class.java)
}

/**
 * Only IOException becomes null, so other exceptions from execute still propagate, and a returned
 * Response still has to be closed by the caller.
 */
fun Call.executeSafe(): Response? = try {
    execute()
} catch (ignored: IOException) {
    null
}

/**
 * Reads from inside the "parcel_bundle" extra, so it only finds values stored by putParcel under
 * the same key.
 */
fun <T : Parcelable> Intent.getParcel(key: String = "parcel_key"): T? {
    return getBundleExtra("parcel_bundle")?.getParcelable(key)
}

fun Intent.putParcel(key: String = "parcel_key", parcel: Parcelable) {
    putExtra("parcel_bundle", Bundle().apply { putParcelable(key, parcel) })
}

/**
 * Gson round-trip into a map keyed by the JSON property names, which toDataClass turns back into a
 * typed object.
 */
fun <T> T.serializeToMap(): HashMap<String, Any> {
    val map: HashMap<String, Any> = SdkAppInstance.gson.fromJson(
        SdkAppInstance.gson.toJson(this),
        object : TypeToken<HashMap<String, Any>>() {}.type
    )
    return map
}

inline fun <reified T> HashMap<String, Any>.toDataClass(): T {
    return SdkAppInstance.gson.fromJson(
        SdkAppInstance.gson.toJson(this),
        object : TypeToken<T>() {}.type
    )
}

/**
 * The dark mode status is read first so it can be passed to setLightStatusBar after the toolbar
 * colour has been applied.
 */
fun Activity.setStatusBarFollowNightMode() {
    val isDarkModeStatus = StatusBarUtil.getDarkModeStatus(this)
    StatusBarUtil.setStatusBarColor(this, R.color.oblevel_toolbar_bg)
    StatusBarUtil.setLightStatusBar(this, isDarkModeStatus, true)
}

/**
 * Input bytes come from Kotlin's UTF-8 default, and %02x keeps two digits for every byte, so a
 * byte of -1 becomes "ff".
 */
private fun hashString(input: String, algorithm: String): String {
    return MessageDigest
        .getInstance(algorithm)
        .digest(input.toByteArray())
        .fold("", { str, it -> str + "%02x".format(it) })
}
