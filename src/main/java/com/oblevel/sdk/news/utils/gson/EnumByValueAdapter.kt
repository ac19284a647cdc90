package com.oblevel.sdk.news.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Responsible for mapping JSON String values to Kotlin Enum values.
 *
 * In order to do this our enum must expose a string value via the [HasValue] contract.
 */
class EnumByValueAdapter<T> : JsonDeserializer<T>, JsonSerializer<T> where T : Enum<T>, T : HasValue<String> {

    /**
     * The map is built lazily on first use. An unknown string maps to null rather than throwing.
     */
    private var values: Map<String, T>? = null

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? =
        (values ?: (type as Class<T>).enumConstants?.associateBy { it.value }.also { values = it })?.get(json.asString)

    override fun serialize(src: T, type: Type, context: JsonSerializationContext): JsonElement = JsonPrimitive(src.value)

}
