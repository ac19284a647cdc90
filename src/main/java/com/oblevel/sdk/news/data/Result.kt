/*
 * Sealed result type holding either a Success with non-null data or an Error with a message and a
 * code that defaults to -1.
 */
package com.oblevel.sdk.news.data

sealed class Result<out T> {
    data class Success<T : Any>(val data: T) : Result<T>()
    data class Error(val errorMessage: String, val code: Int? = -1) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$errorMessage]"
        }
    }

}
