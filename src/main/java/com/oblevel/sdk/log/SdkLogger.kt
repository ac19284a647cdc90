/*
 * Writes Android log lines under one fixed tag, each prefixed with the caller's simple class name,
 * method, line number and thread. The enabled flag is off by default and gates only verbose, debug
 * and info. Warn, error and wtf log whatever the flag says.
 */
package com.oblevel.sdk.log

import android.util.Log

object SdkLogger {
    private const val TAG = "ExampleFeedSdk"

    private var enabled: Boolean = false

    /**
     * Builds a prefix such as "Foo.bar(42)(main):" from one caller frame. For class
     * "com.example.Foo", the text after the last dot gives "Foo". A name with no dot is kept
     * whole, because lastIndexOf returns -1 and the substring starts at 0.
     */
    private fun buildLogPrefix(): String {
        val currentThread = Thread.currentThread()
        // The fixed index assumes each public logging method calls this one directly. Putting
        // another wrapper between them would shift the frame and report the wrong caller.
        val callT = currentThread.stackTrace[4] // 取出调用栈中的第5个元素
        val callThreadName = currentThread.name
        val callingClass = callT.className.substring(callT.className.lastIndexOf(".") + 1)
        return String.format(
            "%s.%s(%d)(%s):",
            callingClass,
            callT.methodName,
            callT.lineNumber,
            callThreadName
        )
    }

    fun isEnabled() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun verbose(message: String) {
        if (enabled) {
            Log.v(TAG, buildLogPrefix() + message)
        }
    }

    fun verbose(message: String, throwable: Throwable) {
        if (enabled) {
            Log.v(TAG, buildLogPrefix() + message, throwable)
        }
    }

    fun debug(message: String) {
        if (enabled) {
            Log.d(TAG, buildLogPrefix() + message)
        }
    }

    fun debug(message: String, throwable: Throwable) {
        if (enabled) {
            Log.d(TAG, buildLogPrefix() + message, throwable)
        }
    }

    fun info(message: String) {
        if (enabled) {
            Log.i(TAG, buildLogPrefix() + message)
        }
    }

    fun info(message: String?, throwable: Throwable?) {
        if (enabled) {
            Log.i(TAG, buildLogPrefix() + message, throwable)
        }
    }

    fun warn(message: String?) {
        Log.w(TAG, buildLogPrefix() + message)
    }

    fun warn(message: String?, throwable: Throwable?) {
        Log.w(TAG, buildLogPrefix() + message, throwable)
    }

    fun error(message: String?) {
        Log.e(TAG, buildLogPrefix() + message)
    }

    fun error(message: String?, throwable: Throwable?) {
        Log.e(TAG, buildLogPrefix() + message, throwable)
    }

    fun wtf(message: String?) {
        Log.wtf(TAG, buildLogPrefix() + message)
    }

    fun wtf(message: String?, throwable: Throwable?) {
        Log.wtf(TAG, buildLogPrefix() + message, throwable)
    }

}
