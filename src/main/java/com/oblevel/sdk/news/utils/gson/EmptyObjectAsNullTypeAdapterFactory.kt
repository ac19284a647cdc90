/*
 * Turns a JSON object with no properties into null, or into an empty list when the requested raw
 * type is exactly List. Every other value goes unchanged to the adapter Gson would otherwise have
 * chosen for the type.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Responsible for converting an empty JsonObject like '{}' to a Kotlin null
 * (or an empty list when a list is expected).
 */
class EmptyObjectAsNullTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // The delegate skips this factory, so calls made through it do not loop back here.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            @Throws(IOException::class)
            override fun read(reader: JsonReader): T? {
                // Peeking consumes nothing, so arrays, strings and nulls reach the delegate
                // intact.
                return if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    // The whole object is read into a tree first so its emptiness can be tested. A
                    // non-empty tree is then converted by the delegate.
                    val jsonObject = gson.getAdapter(
                        JsonElement::class.java
                    ).read(reader) as JsonElement
                    val internalJsonObject = jsonObject.asJsonObject
                    when {
                        internalJsonObject.entrySet().isEmpty() -> when {
                            // For example, "{}" for a List<Item> field gives emptyList(), while
                            // "{}" for any other type gives null.
                            type.rawType == List::class.java -> emptyList<T>() as T
                            else -> null
                        }
                        else -> delegate.fromJsonTree(internalJsonObject)
                    }
                } else {
                    delegate.read(reader)
                }
            }

            @Throws(IOException::class)
            override fun write(out: JsonWriter, value: T?) {
                // Writing is left to the delegate, so values are not turned back into "{}".
                delegate.write(out, value)
            }
        }
    }
}
