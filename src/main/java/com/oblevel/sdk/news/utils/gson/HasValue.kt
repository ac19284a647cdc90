package com.oblevel.sdk.news.utils.gson

/**
 * An enum constant's value as it is written in JSON.
 */
interface HasValue<T> {
    val value: T
}
