/*
 * Backs a property with the SDK's own preferences file. Reads and writes pick the preference
 * method from the runtime type of the value, so T must be String, Int, Long or Boolean, or the
 * access throws. Each access goes to SdkAppInstance.sharedPreferences, so init must have run
 * first.
 */
package com.oblevel.sdk.news.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String, Int, Long or Boolean kept in the SDK's preferences under the key.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val preferences = SdkAppInstance.sharedPreferences
        // The branch is chosen by the default's runtime type, and its result is cast to T
        // unchecked.
        return when (default) {
            is String -> preferences.getString(key, default)
            is Int -> preferences.getInt(key, default)
            is Long -> preferences.getLong(key, default)
            is Boolean -> preferences.getBoolean(key, default)
            else -> throw IllegalArgumentException("unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = SdkAppInstance.sharedPreferences.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("unsupported type")
        }
        // apply writes to disk in the background, while the new value reads back at once from
        // memory.
        editor.apply()
    }
}
