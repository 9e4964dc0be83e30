package util

/** Errors, to the SDK's logger. */
object Logger {
    fun error(message: String) = com.yandex.passport.logging.Logger.log(com.yandex.passport.logging.LogLevel.ERROR, null, message)
}
