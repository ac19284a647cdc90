/*
 * After Gson builds an object of a Kotlin class, checks that every member property whose declared
 * type is not marked nullable holds a value. The first null found raises a JsonParseException.
 * Types that are not Kotlin classes are declined, so other factories handle them.
 */
package com.oblevel.sdk.news.utils.gson

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import kotlin.reflect.full.memberProperties

/**
 * Responsible for throwing a JsonParseException if Kotlin null values are found in fields which are
 * declared to be non-nullable.
 */
class NullableTypAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val delegate = gson.getDelegateAdapter(this, type)

        // Every Kotlin class carries kotlin.Metadata, so this matches all Kotlin classes, not only
        // data classes.
        val isDataClass = type.rawType.declaredAnnotations
            .any { it.annotationClass.qualifiedName == "kotlin.Metadata" }

        return if (!isDataClass) {
            // Returning null tells Gson this factory does not handle the type.
            null
        } else {
            object : TypeAdapter<T>() {
                @Throws(IOException::class)
                override fun read(input: JsonReader): T? {
                    // The delegate builds the object first. It can leave non-nullable properties
                    // null when the JSON omits them or sets them to null.
                    val json = delegate.read(input)

                    // A top-level JSON null is returned as null without any checks.
                    json?.let { target ->
                        val kClass = type.rawType.kotlin
                        kClass.memberProperties.forEach {
                            with(it) {
                                // For example, a String? property holding null passes, while a
                                // String property holding null throws.
                                if (!returnType.isMarkedNullable) {
                                    if (get(target) == null) {
                                        throw JsonParseException("Value of non-nullable member [${this.name}] cannot be null")
                                    }
                                }
                            }
                        }
                    }

                    return json
                }

                /**
                 * Serialization is not checked; it is passed straight to the delegate.
                 */
                @Throws(IOException::class)
                override fun write(out: JsonWriter, value: T?) =
                    delegate.write(out, value)
            }
        }
    }
}
