package com.oblevel.sdk.news.utils.gson

import c.b.a.j
import c.b.a.k
import c.b.a.l
import c.b.a.r
import c.b.a.s
import c.b.a.t
import java.lang.reflect.Type

/**
 * Responsible for mapping JSON Int values to Kotlin Enum values.
 *
 * In order to do this our enum must expose an integer value via the [HasValue] contract.
 *
 * As enums don't support generics we have to write one adapter for specific value types.
 *
 * We parameterise over an enum type [T] and its value type [R].
 */
class EnumByNumberValueAdapter<T, R: Number> : k<T>, t<T> where T: Enum<T>, T: HasValue<R> {

    /**
     * The value-to-constant map is built on the first deserialize call and then reused. If two
     * constants share a value, the last one wins.
     */
    private var values: Map<R, T>? = null

    override fun deserialize(json: l, type: Type, context: j): T? =
        (values ?: (type as Class<T>).enumConstants?.associateBy { it.value }.also { values = it })?.get(json as R)

    /**
     * The enum's numeric value is written, not its name.
     */
    override fun serialize(src: T, type: Type, context: s): l = r(src.value)

}
