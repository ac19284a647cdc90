package com.oblevel.sdk.news.utils

import androidx.lifecycle.LiveData

import kotlinx.coroutines.DisposableHandle

interface LiveDataScope<T> {
    suspend fun emit(value: T)
    /**
     * Returns a DisposableHandle for the attached source.
     */
    suspend fun emitSource(source: LiveData<T>): DisposableHandle
    /**
     * Nullable, so it may hold no value.
     */
    val latestValue: T?
}
