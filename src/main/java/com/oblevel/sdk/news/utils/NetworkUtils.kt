package com.oblevel.sdk.news.utils

import android.util.Log

import com.oblevel.sdk.news.data.Result

suspend fun <T> safeApiCall(
    call: suspend () -> Result<T>,
    errorMessage: String
): Result<T> {
    // Any throwable becomes Result.Error with the caller's message; the cause is only logged.
    return try {
        call()
    } catch (e: Throwable) {
        Log.e("okhttp", e.toString())
        Result.Error(errorMessage)
    }
}
