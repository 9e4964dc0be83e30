package log

/** The SDK's logger under the log library's name. */
typealias Logger = com.yandex.passport.logging.Logger
typealias LogLevel = com.yandex.passport.logging.LogLevel

/** Debug lines of the same logger. */
object DebugLogger {
    fun isEnabled(): Boolean = Logger.isEnabled()

    fun log(message: String) = Logger.log(LogLevel.DEBUG, null, message)
}
