package com.oblevel.sdk.news.utils

import android.util.Log

import com.oblevel.sdk.news.data.Result
import kotlinx.coroutines.CancellationException

suspend fun <T> safeApiCall(
    call: suspend () -> Result<T>,
    errorMessage: String
): Result<T> {
    // Any throwable becomes Result.Error with the caller's message; the cause is only logged.
    // A cancellation goes on to the cancelled caller.
    return try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.e("okhttp", e.toString())
        Result.Error(errorMessage)
    }
}
