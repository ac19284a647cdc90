package com.oblevel.sdk.news.utils

import androidx.lifecycle.LiveData

import kotlinx.coroutines.m1

interface LiveDataScope<T> {
    suspend fun emit(value: T)
    /**
     * Returns an m1 for the attached source.
     */
    suspend fun emitSource(source: LiveData<T>): m1
    /**
     * Nullable, so it may hold no value.
     */
    val latestValue: T?
}
