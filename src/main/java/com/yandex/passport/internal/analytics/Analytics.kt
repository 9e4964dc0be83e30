package com.yandex.passport.internal.analytics

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

object Analytics {
    /** Why a stored account changed, as its report names it. */
    class AccountChangeReason(val event: String)
}

/** Where a sign-in came from ([getSource]) and what for ([getUsage]), as the reports of the account it stores name it. */
@Parcelize
data class AnalyticsFromValue(private val source: String, private val usage: String = "login") : Parcelable {
    fun getSource(): String = source

    fun getUsage(): String = usage

    /** The same, signed in for another app through the auth SDK. */
    fun withAuthSdk(fromAuthSdk: Boolean) = if (fromAuthSdk) copy(usage = "auth_sdk") else this

    /** The same, started by the caller from [requestSource] (its name joins the source). */
    fun withSource(requestSource: String?) = if (requestSource == null) this else copy(source = "$source:$requestSource")

    fun withRequestSource(requestSource: String?) = withSource(requestSource)

    companion object {
        fun fromLogin() = AnalyticsFromValue("login")

        fun fromAuthorizeByCode() = AnalyticsFromValue("authorize_by_code")

        fun fromAuthorizeByCookie() = AnalyticsFromValue("authorize_by_cookie")

        fun fromAuthorizeByDeviceCode() = AnalyticsFromValue("authorize_by_device_code")

        val finishRegistration = AnalyticsFromValue("finish_registration")

        fun smartlock() = AnalyticsFromValue("smartlock")

        fun fromTrackIdLogin() = AnalyticsFromValue("track_id")

        fun fromTrackCredentials() = AnalyticsFromValue("track_credentials")

        fun fromTotp() = AnalyticsFromValue("totp")

        fun fromPasswordRegistration() = AnalyticsFromValue("password_registration", "registration")

        fun fromPhonishRegistration() = AnalyticsFromValue("phonish_registration", "registration")

        fun fromLoginRegistration() = AnalyticsFromValue("login_registration", "registration")

        fun gimapLogin() = AnalyticsFromValue("gimap")

        fun browserSocial() = AnalyticsFromValue("browser_social")

        val default = AnalyticsFromValue("default")
    }
}

/** Reports the failures of an account's refresh that do not stop it. */
class AnalyticsReporter(private val analyticsTracker: AnalyticsTracker) {
    fun reportChildrenInfoFailure(e: Throwable) = analyticsTracker.report("children_info_failure", mapOf("error" to e.toString()))

    fun reportUpgradeStatusFailure(e: Throwable) = analyticsTracker.report("upgrade_status_failure", mapOf("error" to e.toString()))
}
