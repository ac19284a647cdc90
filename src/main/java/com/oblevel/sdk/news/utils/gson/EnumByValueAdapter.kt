package com.oblevel.sdk.news.utils.gson

import c.b.a.j
import c.b.a.k
import c.b.a.l
import c.b.a.r
import c.b.a.s
import c.b.a.t
import java.lang.reflect.Type

/**
 * Responsible for mapping JSON String values to Kotlin Enum values.
 *
 * In order to do this our enum must expose a string value via the [HasValue] contract.
 */
class EnumByValueAdapter<T> : k<T>, t<T> where T : Enum<T>, T : HasValue<String> {

    /**
     * The map is built lazily on first use. An unknown string maps to null rather than throwing.
     */
    private var values: Map<String, T>? = null

    override fun deserialize(json: l, type: Type, context: j): T? =
        (values ?: (type as Class<T>).enumConstants?.associateBy { it.value }.also { values = it })?.get(json as String)

    override fun serialize(src: T, type: Type, context: s): l = r(src.value)

}
