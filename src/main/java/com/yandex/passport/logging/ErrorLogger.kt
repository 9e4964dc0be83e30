package com.yandex.passport.logging

/** Errors, to the same logger. */
object ErrorLogger {
    fun isEnabled(): Boolean = Logger.isEnabled()

    fun log(message: String, throwable: Throwable) = Logger.log(LogLevel.ERROR, null, message, throwable)
}
