package com.oblevel.sdk.news.utils.gson

import c.b.a.a0.a
import c.b.a.f_2
import c.b.a.l
import c.b.a.x
import c.b.a.y
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Responsible for converting an empty JsonObject like '{}' to a Kotlin null
 * (or an empty list when a list is expected).
 */
class EmptyObjectAsNullTypeAdapterFactory : y {
    override fun <T> create(gson: f_2, type: a<T>): x<T>? {
        val delegate = gson.r(this, type)
        return object : x<T>() {
            @Throws(IOException::class)
            override fun read(reader: JsonReader): T? {
                // Only objects are inspected; arrays, primitives and nulls go straight to the
                // delegate.
                return if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    // The whole object is consumed first, so its emptiness can be checked before
                    // the delegate binds it.
                    val jsonObject = gson.q(
                        l::class.java
                    ).read(reader) as l
                    val internalJsonObject = jsonObject.m()
                    when {
                        // '{}' becomes null unless the declared raw type is exactly List, which
                        // gets an empty list; ArrayList and other subtypes still get null.
                        internalJsonObject.D().isEmpty() -> when {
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
                delegate.write(out, value)
            }
        }
    }
}
