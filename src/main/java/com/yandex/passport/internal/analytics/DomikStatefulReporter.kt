/*
 * Names the events of the domik's pages and reports them. DomikStatefulReporter prefixes each
 * event with "domik." and adds the page last given to reportScreen as the "screen" parameter. That
 * page is the reporter's only state, so reportScreen has to come before the events that belong to
 * a page.
 */
package com.yandex.passport.internal.analytics

import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.ui.domik.MailingSubscription

/** An event of the domik's sign-in and registration flows, as its reports name it. */
@Suppress("EnumEntryName")
enum class StatefulEvent {
    /**
     * report(event) sends these names as they stand, so regSuccess is logged as
     * "domik.regSuccess".
     */
    regSuccess, regRequired, authSuccess, totpRequired, captchaRequired, password, error, username, accountNotFound,
    smsSent, smsSendingSuccess, phoneConfirmed, phoneIsConfirmed, callRequested, authSuccessBySms, successPhonishAuth,
    successNeoPhonishReg, successNeoPhonishAuth, liteReg, liteRegistration, magicLinkSent, magicLinkReceived,
    successBind,
}

/** A button of a domik page the user tapped. */
@Suppress("EnumEntryName")
enum class DomikScreenEvent { restoreLogin, social, phone, registration }

/** Reports what happens on the domik's pages, each report naming the page last shown. */
class DomikStatefulReporter(private val analyticsTracker: AnalyticsTracker) {
    enum class Screen {
        IDENTIFIER, PASSWORD, CAPTCHA, TOTP, RELOGIN, LITE_ACCOUNT_APPLINK_LANDING, LITE_ACCOUNT_INTRO, LITE_ACCOUNT_MESSAGE_SENT,
        LITE_REG_PASSWORD, LITE_REG_PHONE, PASSWORD_CREATION, NEOPHONISH_AUTH_SMS_CODE_ENTRY, AUTH_BY_SMS_CODE,
        SOCIAL_REG_CHOOSE_LOGIN, SOCIAL_REG_CHOOSE_PASSWORD, PHONE_NUMBER,
        SOCIAL_REG_START, SOCIAL_REG_PHONE, SOCIAL_REG_SMS,
        CALL_CONFIRM, REG_SMS_CODE, USERNAME, SUGGESTIONS, CHOOSE_LOGIN, CHOOSE_PASSWORD, NEOPHONISH_LEGAL, ACCOUNT_NOT_FOUND,
        LITE_REG_SMS, LITE_REG_USERNAME,
        BIND_PHONE_NUMBER, BIND_PHONE_SMS,
    }

    /**
     * Stays null until the first reportScreen, so earlier reports carry screen "null" through the
     * string template.
     */
    private var screen: Screen? = null

    fun reportScreen(screen: Screen) {
        // The page is stored before sending, so the "screen" report already names the new page.
        this.screen = screen
        send("screen")
    }

    fun report(event: StatefulEvent) = send(event.name)

    fun report(subscription: MailingSubscription) = send("mailing", "subscription" to subscription.name)

    /**
     * Each map entry becomes a parameter. A "screen" key in it would replace the page, because
     * mapOf keeps the later of two equal keys.
     */
    fun report(reportingInfo: Map<String, String>) = send("registration", *reportingInfo.toList().toTypedArray())

    fun reportLite(fromPhone: Boolean) = send("lite", "from_phone" to "$fromPhone")

    fun reportSubmit() = send("submit")

    /** The user picked one of the logins suggested. */
    fun reportLoginSuggestion() = send("login_suggestion")

    fun reportForgotLogin() = send("forgot_login")

    fun reportRegistration() = send("registration_click")

    fun reportClickEvent(event: DomikScreenEvent) = send("click", "button" to event.name)

    fun reportSocialConfiguration(configuration: AccountConfiguration) = send("social", "provider" to "${configuration.providerCode}")

    /**
     * Names the skipped page under "skipped" but leaves the stored page as it is.
     */
    fun reportSkip(screen: Screen) = send("skip", "skipped" to screen.name)

    /**
     * With PASSWORD stored, reportSubmit logs "domik.submit {screen=PASSWORD}".
     */
    private fun send(event: String, vararg params: Pair<String, String>) =
        analyticsTracker.report("domik.$event", mapOf("screen" to "$screen", *params))
}
