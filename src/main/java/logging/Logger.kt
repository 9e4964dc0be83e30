package logging

/** The SDK's logger under its short package name. */
typealias Logger = com.yandex.passport.logging.Logger
typealias LogLevel = com.yandex.passport.logging.LogLevel
