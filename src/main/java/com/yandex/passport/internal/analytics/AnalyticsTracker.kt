package com.yandex.passport.internal.analytics

import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger

/** Where the SDK's reports go: the log (no analytics service here). */
class AnalyticsTracker {
    fun report(event: String, params: Map<String, String> = emptyMap()) {
        Logger.log(LogLevel.DEBUG, "AnalyticsTracker", "$event $params")
    }

    fun report(event: AnalyticsHelper.Event, params: Map<String, String>) = report(event.name, params)
}

/** Reports the SDK's events through [analyticsTracker]. */
class EventReporter(val analyticsTracker: AnalyticsTracker) {
    fun reportError(throwable: Throwable) = analyticsTracker.report("error", mapOf("error" to throwable.toString()))

    fun reportMethodFailure(method: String) = analyticsTracker.report("method_failure", mapOf("method" to method))

    fun reportError(message: String) = analyticsTracker.report("error", mapOf("error" to message))

    fun reportAutoLoginStarted() = analyticsTracker.report("auto_login_started")
}

/** Reports backend failures through [analyticsTracker]. */
class BackendReporter(val analyticsTracker: AnalyticsTracker) {
    fun reportNetworkException(e: Exception) = analyticsTracker.report("network_error", mapOf("message" to e.message.orEmpty()))
}
