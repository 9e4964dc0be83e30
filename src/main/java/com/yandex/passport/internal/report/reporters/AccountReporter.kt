package com.yandex.passport.internal.report.reporters

import com.yandex.passport.internal.analytics.AnalyticsTracker

/** Reports what the backend answered about an account's tokens. */
class AccountReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportError(error: String) = analyticsTracker.report("account_error", mapOf("error" to error))

    fun reportUid(uid: String) = analyticsTracker.report("account_uid", mapOf("uid" to uid))
}
