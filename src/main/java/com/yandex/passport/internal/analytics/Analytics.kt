package com.yandex.passport.internal.analytics

object Analytics {
    /** Why a stored account changed, as its report names it. */
    class AccountChangeReason(val event: String)
}

/** Where a sign-in came from ([getSource]) and what for ([getUsage]), as the reports of the account it stores name it. */
data class AnalyticsFromValue(private val source: String, private val usage: String = "login") {
    fun getSource(): String = source

    fun getUsage(): String = usage

    companion object {
        fun fromLogin() = AnalyticsFromValue("login")

        fun fromAuthorizeByCode() = AnalyticsFromValue("authorize_by_code")

        fun fromAuthorizeByCookie() = AnalyticsFromValue("authorize_by_cookie")

        fun fromAuthorizeByDeviceCode() = AnalyticsFromValue("authorize_by_device_code")

        val finishRegistration = AnalyticsFromValue("finish_registration")
    }
}

/** Reports the failures of an account's refresh that do not stop it. */
class AnalyticsReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportChildrenInfoFailure(e: Throwable) = analyticsTracker.report("children_info_failure", mapOf("error" to e.toString()))

    fun reportUpgradeStatusFailure(e: Throwable) = analyticsTracker.report("upgrade_status_failure", mapOf("error" to e.toString()))
}
