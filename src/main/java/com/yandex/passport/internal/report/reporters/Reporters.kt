package com.yandex.passport.internal.report.reporters

import com.yandex.passport.api.Uid
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.ui.browser.BrowserHelper.Browser

/** Who removed an account. */
enum class AccountReportType { REMOVE_ACCOUNT_API, DELETE_FOREVER }

/** What changed an account's token. */
enum class ReportEvent { REFRESH_MODERN_ACCOUNT, AUTH_SDK_NATIVE, BIND_PHONE_SUBMIT, BIND_PHONE_COMMIT }

/** Reports a link opened from an auth-QR card: the card's URL and the browser it opened in (null: the system's choice). */
class AuthReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportOpenLink(cardUrl: String, browser: Browser?) =
        analyticsTracker.report("auth_open_link", mapOf("card_url" to cardUrl, "browser" to browser?.name.toString()))
}

/** Reports the requests for an account's authorization-URL track. */
class AuthorizationReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportAuthUrlRequest(uid: Uid) = analyticsTracker.report("auth_url_request", mapOf("uid" to "${uid.value}"))

    fun reportAuthUrlSuccess(uid: Uid, trackId: String) =
        analyticsTracker.report("auth_url_success", mapOf("uid" to "${uid.value}", "track_id" to trackId))

    fun reportAuthUrlError(message: String, uid: Uid) = analyticsTracker.report("auth_url_error", mapOf("uid" to "${uid.value}", "error" to message))
}

/** Reports each authorization URL asked for, with its analytics parameters, and how it ended. */
class GetAuthorizationUrlReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportRequest(uid: String, params: Map<String, String>) = analyticsTracker.report("get_auth_url_request", params + ("uid" to uid))

    fun reportSuccess(uid: String, params: Map<String, String>, trackId: String) =
        analyticsTracker.report("get_auth_url_success", params + ("uid" to uid) + ("track_id" to trackId))

    fun reportError(message: String, uid: String, params: Map<String, String>) =
        analyticsTracker.report("get_auth_url_error", params + ("uid" to uid) + ("error" to message))
}

class UserInfoReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportSyncLimitExceeded(uid: Uid) = analyticsTracker.report("sync_limit_exceeded", mapOf("uid" to "${uid.value}"))
}

/** Reports the children picked in a sign-in, with the badges shown. */
class BadgesReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportChildSelected(uid: Long, badges: List<String>) =
        analyticsTracker.report("badges_child_selected", mapOf("uid" to "$uid", "badges" to badges.joinToString(",")))
}

/** Reports a web sign-in (bouncer): the account it opens with and how it ended. */
class BouncerReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportAccountUid(uid: String) = analyticsTracker.report("bouncer_account", mapOf("uid" to uid))

    fun reportResult(result: String) = analyticsTracker.report("bouncer_result", mapOf("result" to result))
}
