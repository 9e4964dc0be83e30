/*
 * Abstracts logging by level, tag and message, with an optional throwable. AndroidLogger sends
 * plain messages through Log.println at the level's priority. Messages with a throwable go to the
 * Log method that matches the level. NoOpLogger drops every message yet still reports itself
 * enabled.
 */
package com.yandex.passport.api

import android.util.Log
import com.yandex.passport.logging.LogLevel

public interface Logger {

    public fun log(logLevel: LogLevel, tag: String, message: String)

    public fun log(logLevel: LogLevel, tag: String, message: String, th: Throwable)

    public fun isEnabled(): Boolean

    public object AndroidLogger : Logger {
        private val enabled = true

        override fun log(logLevel: LogLevel, tag: String, message: String) {
            Log.println(logLevel.priority, tag, message)
        }

        override fun log(logLevel: LogLevel, tag: String, message: String, th: Throwable) {
            when (logLevel) {
                LogLevel.VERBOSE -> Log.v(tag, message, th)
                LogLevel.DEBUG -> Log.d(tag, message, th)
                LogLevel.INFO -> Log.i(tag, message, th)
                LogLevel.WARN -> Log.w(tag, message, th)
                LogLevel.ERROR -> Log.e(tag, message, th)
                LogLevel.ASSERT -> Log.wtf(tag, message, th)
            }
        }

        /**
         * enabled is fixed at true, so this logger never reports itself disabled.
         */
        override fun isEnabled() = enabled
    }

    public object NoOpLogger : Logger {
        override fun log(logLevel: LogLevel, tag: String, message: String) {}

        override fun log(logLevel: LogLevel, tag: String, message: String, th: Throwable) {}

        override fun isEnabled(): Boolean = true
    }
}
