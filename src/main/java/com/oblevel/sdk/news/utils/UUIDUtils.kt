package com.oblevel.sdk.news.utils

import java.util.UUID

/**
 * Identifiers of this installation, made once and kept in the SDK's preferences.
 */
object UUIDUtils {
    private const val KEY_UUID = "oblevel_uuid"
    private const val KEY_DEVICE_ID = "oblevel_device_id"

    private fun stored(key: String): String {
        val preferences = SdkAppInstance.sharedPreferences
        return preferences.getString(key, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(key, it).apply()
        }
    }

    fun getUUID(): String = stored(KEY_UUID)

    /** The device id and the uuid. */
    fun getUUIDPair(): Pair<String, String> = Pair(stored(KEY_DEVICE_ID), getUUID())
}
