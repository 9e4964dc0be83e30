package com.yandex.passport.internal.ui.webview.webcases

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.yandex.passport.common.account.AccountUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AuthAnalytics
import com.yandex.passport.internal.entities.AuthCallbackResult
import com.yandex.passport.internal.network.client.ClientChooser

private const val SOURCE = "source"
private const val REQUEST_ID = "request_id"
private const val UID = "uid"
private const val SOCIAL_TOKEN = "social_token"
private const val APPLICATION = "application"

/** The web steps WebViewActivity shows, each made from its data. */
enum class WebCaseType(val create: (Bundle) -> WebCase) {
    NATIVE_SOCIAL_AUTH(::NativeSocialCase),
    MAIL_OAUTH(::MailOAuthCase),
    BIND_SOCIAL_WEB(::BindSocialCase),
}

/** A web step: the backend's page it starts on, which sends the app back to [returnUrl], and the result that return gives. */
abstract class WebCase(protected val data: Bundle) {
    abstract fun startUrl(clientChooser: ClientChooser, environment: Environment, returnUrl: String): String

    open fun result(url: Uri) = Intent()
}

/** Signs in by a social network app's token; the return gives the account's uid ([parseUid]), its session left in the web view. */
class NativeSocialCase(data: Bundle) : WebCase(data) {
    override fun startUrl(clientChooser: ClientChooser, environment: Environment, returnUrl: String) =
        clientChooser.getFrontendClient(environment).getNativeSocialAuthUrl(data.getString(SOCIAL_TOKEN)!!, data.getString(APPLICATION), returnUrl)

    override fun result(url: Uri) = Intent().putExtra(UID, url.getQueryParameter(UID))

    companion object {
        fun createCase(analytics: AuthAnalytics, socialToken: String, applicationId: String?) =
            bundleOf(SOURCE to analytics.source, SOCIAL_TOKEN to socialToken, APPLICATION to applicationId)

        fun parseUid(data: Intent): Long = data.getStringExtra(UID)!!.toLong()
    }
}

/** Signs in to a mailbox by its mail service's OAuth; the return's address ([AuthCallbackResult]) holds the task. */
class MailOAuthCase(data: Bundle) : WebCase(data) {
    override fun startUrl(clientChooser: ClientChooser, environment: Environment, returnUrl: String) =
        clientChooser.getBackendClient(environment).buildAuthUrl(data.getString(SOURCE)!!, returnUrl, data.getString(REQUEST_ID)!!, emptyMap())

    override fun result(url: Uri) = AuthCallbackResult(url.toString()).toIntent()

    companion object {
        fun createCase(analytics: AuthAnalytics) = bundleOf(SOURCE to analytics.source, REQUEST_ID to analytics.requestId)
    }
}

/** Links a social profile to the account [UID]; returning is done. */
class BindSocialCase(data: Bundle) : WebCase(data) {
    override fun startUrl(clientChooser: ClientChooser, environment: Environment, returnUrl: String) =
        clientChooser.getBackendClient(environment).buildBindUrl(data.getString(SOURCE)!!, returnUrl, data.getLong(UID), null)

    companion object {
        fun createCase(analytics: AuthAnalytics, uid: AccountUid) = bundleOf(SOURCE to analytics.source, UID to uid.value)
    }
}
