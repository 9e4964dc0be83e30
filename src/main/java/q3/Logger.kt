package q3

/** The SDK's logger under the logging library's obfuscated name. */
typealias Logger = com.yandex.passport.logging.Logger
typealias LogLevel = com.yandex.passport.logging.LogLevel
