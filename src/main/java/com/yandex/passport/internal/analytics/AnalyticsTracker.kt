/*
 * Sends the reports of these classes to the debug log and keeps no state, so calls may come in any
 * order. AnalyticsTracker.report writes each event with its parameter map as one DEBUG line.
 * EventReporter and BackendReporter turn their typed calls into fixed event names and string
 * parameters for that call.
 */
package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.ui.social.gimap.ErrorType
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger

/** Where the SDK's reports go: the log (no analytics service here). */
class AnalyticsTracker {
    /**
     * The map is written through its toString, so report("auto_login_started") logs
     * "auto_login_started {}".
     */
    fun report(event: String, params: Map<String, String> = emptyMap()) {
        Logger.log(LogLevel.DEBUG, "AnalyticsTracker", "$event $params")
    }

    /**
     * Passes the event's name on as the string, so both overloads log the same line for the same
     * name.
     */
    fun report(event: AnalyticsHelper.Event, params: Map<String, String>) = report(event.name, params)
}

/** Reports the SDK's events through [analyticsTracker]. */
class EventReporter(val analyticsTracker: AnalyticsTracker) {
    /**
     * All three reportError overloads use the "error" event and the "error" key. Only the value
     * differs: the throwable's toString, the message itself, or the UiError's errorCode.
     */
    fun reportError(throwable: Throwable) = analyticsTracker.report("error", mapOf("error" to throwable.toString()))

    fun reportMethodFailure(method: String) = analyticsTracker.report("method_failure", mapOf("method" to method))

    fun reportError(message: String) = analyticsTracker.report("error", mapOf("error" to message))

    fun reportAutoLoginStarted() = analyticsTracker.report("auto_login_started")

    // The account-not-authorized notice: shown, closed, continued to sign in again.
    fun reportShown() = analyticsTracker.report("account_not_authorized_shown")

    fun reportCancel() = analyticsTracker.report("account_not_authorized_cancelled")

    fun reportReauthorization() = analyticsTracker.report("account_not_authorized_reauthorization")

    fun reportError(error: com.yandex.passport.internal.ui.UiError) = analyticsTracker.report("error", mapOf("error" to error.errorCode))

    /** An account in the list that is not of this SDK's kind. */
    fun reportUnknownAccount() = analyticsTracker.report("unknown_account")

    /**
     * A null throwable is still reported, because Kotlin's toString on a null gives "null".
     */
    fun reportGimapError(throwable: Throwable?) = analyticsTracker.report("gimap_error", mapOf("error" to throwable.toString()))

    fun reportAuthError(errorType: ErrorType) = analyticsTracker.report("gimap_auth_error", mapOf("error" to errorType.code))

    fun reportAccountError(account: MasterAccount, event: ReportEvent) =
        analyticsTracker.report("account_error", mapOf("uid" to "${account.uid.value}", "event" to event.name))
}

/** Reports backend failures through [analyticsTracker]. */
class BackendReporter(val analyticsTracker: AnalyticsTracker) {
    /**
     * A missing message becomes an empty string, which keeps every parameter value a String.
     */
    fun reportNetworkException(e: Exception) = analyticsTracker.report("network_error", mapOf("message" to e.message.orEmpty()))
}
