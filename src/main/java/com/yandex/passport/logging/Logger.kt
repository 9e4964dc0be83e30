package com.yandex.passport.logging

import android.util.Log

enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT)
}

/** The SDK's one logger: every line goes to the configuration's logger (Android's log until the SDK is initialized). */
object Logger {
    @JvmStatic
    var delegate: com.yandex.passport.api.Logger = com.yandex.passport.api.Logger.AndroidLogger

    @JvmStatic
    fun isEnabled(): Boolean = delegate.isEnabled()

    @JvmStatic
    fun log(level: LogLevel, tag: String? = null, message: String) {
        if (isEnabled()) delegate.log(level, tag ?: "Passport", message)
    }

    @JvmStatic
    fun log(level: LogLevel, tag: String?, message: String, throwable: Throwable?) {
        if (throwable == null) log(level, tag, message) else if (isEnabled()) delegate.log(level, tag ?: "Passport", message, throwable)
    }
}
