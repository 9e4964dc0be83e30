package logging

/** The SDK's logger under its short package name. */
typealias Logger = com.yandex.passport.logging.Logger
typealias LogLevel = com.yandex.passport.logging.LogLevel

/** Errors, to the same logger. */
object ErrorLogger {
    fun isEnabled(): Boolean = Logger.isEnabled()

    fun log(message: String, throwable: Throwable) = Logger.log(LogLevel.ERROR, null, message, throwable)
}
