package com.yandex.passport.logging

/** Debug lines of the same logger. */
object DebugLogger {
    fun isEnabled(): Boolean = Logger.isEnabled()

    fun log(message: String) = Logger.log(LogLevel.DEBUG, null, message)
}
