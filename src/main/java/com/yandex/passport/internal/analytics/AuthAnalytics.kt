package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.account.MasterAccount
import java.util.UUID

/**
 * One social sign-in, as its requests and reports name it: where it came from ([source]), its
 * [requestId] and the caller's [analyticsParams]; an account it stores is from [analyticsFromValue].
 */
class AuthAnalytics(val source: String, val analyticsParams: Map<String, String>) {
    val requestId: String = UUID.randomUUID().toString()

    val analyticsFromValue get() = AnalyticsFromValue(source)
}

/** Reports the steps of a social sign-in through [tracker]. */
class SocialAuthAnalytics(private val tracker: AnalyticsTracker) {
    private fun report(event: String, auth: AuthAnalytics, vararg more: Pair<String, Any?>) =
        tracker.report("social_$event", mapOf("source" to auth.source, "request_id" to auth.requestId) + more.associate { it.first to "${it.second}" })

    @JvmOverloads
    fun reportStart(auth: AuthAnalytics, method: String? = null) = report("start", auth, "method" to method)

    fun reportStartLauncher(auth: AuthAnalytics, requestCode: Int) = report("launch", auth, "request_code" to requestCode)

    fun reportActivityResult(auth: AuthAnalytics, requestCode: Int, resultCode: Int) =
        report("activity_result", auth, "request_code" to requestCode, "result_code" to resultCode)

    fun reportCancel(auth: AuthAnalytics) = report("cancel", auth)

    fun reportError(auth: AuthAnalytics, error: Throwable) = report("error", auth, "error" to error)

    fun reportLink(auth: AuthAnalytics, account: MasterAccount) = report("link", auth, "uid" to account.uid.value)
}
