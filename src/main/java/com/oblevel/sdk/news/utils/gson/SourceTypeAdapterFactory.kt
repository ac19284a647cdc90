package com.oblevel.sdk.news.utils.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.google.gson.stream.MalformedJsonException

/**
 * Responsible for converting our old-style Source JSON class into a string.
 */

class SourceTypeAdapterFactory private constructor() : TypeAdapter<String>() {

    /**
     * Sources in object form carry their value in a single "name" property.
     */
    private fun parseAsObject(reader: JsonReader): String {
        // Only a single "name" property is accepted; any other first property throws. Extra
        // properties make endObject fail.
        reader.beginObject()

        with(reader.nextName()) {
            when (this) {
                "name" -> reader.nextString()
                else -> throw MalformedJsonException("Unexpected property: $this")
            }
        }.also {
            reader.endObject()
            return it
        }

    }

    /**
     * Everything else is represented as a simple string.
     */
    private fun parseAsString(reader: JsonReader): String = reader.nextString()

    /**
     * Any other token, for example a number, is skipped and yields an empty string instead of null.
     */
    override fun read(reader: JsonReader): String? = when (reader.peek()) {
        JsonToken.STRING -> parseAsString(reader)
        JsonToken.BEGIN_OBJECT -> parseAsObject(reader)
        else -> {
            reader.skipValue()
            ""
        }
    }

    override fun write(out: JsonWriter?, value: String?) {
        // Sources are only ever read, so writing always throws.
        throw UnsupportedOperationException()
    }

}
