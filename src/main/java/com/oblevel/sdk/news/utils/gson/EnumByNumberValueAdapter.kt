package com.oblevel.sdk.news.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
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
class EnumByNumberValueAdapter<T, R: Number> : JsonDeserializer<T>, JsonSerializer<T> where T: Enum<T>, T: HasValue<R> {

    /**
     * The value-to-constant map is built on the first deserialize call and then reused. If two
     * constants share a value, the last one wins.
     */
    private var values: Map<String, T>? = null

    // Keyed by the number's text, since the JSON number does not come back as the value's type.
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? =
        (values ?: (type as Class<T>).enumConstants?.associateBy { it.value.toString() }.also { values = it })?.get(json.asString)

    /**
     * The enum's numeric value is written, not its name.
     */
    override fun serialize(src: T, type: Type, context: JsonSerializationContext): JsonElement = JsonPrimitive(src.value)

}
