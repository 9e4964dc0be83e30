package com.yandex.passport.internal.network.client

import android.net.Uri
import com.yandex.passport.api.Uid
import com.yandex.passport.common.ui.lang.UiLanguage

/** The sign-in web pages, on the configured base URL (the same base as the backend's requests). */
class FrontendClient(private val baseUrl: String) {
    private fun page(path: String, vararg query: Pair<String, String?>): Uri = Uri.parse(baseUrl).buildUpon().appendEncodedPath(path)
        .apply { for ((name, value) in query) if (value != null) appendQueryParameter(name, value) }.build()

    fun getUrl(): String = baseUrl

    /** The base host's top-level label. */
    fun getTld(): String = Uri.parse(baseUrl).host.orEmpty().substringAfterLast('.')

    fun getProfileUrl(uiLanguage: UiLanguage): String = page("profile", "lang" to uiLanguage.language).toString()

    /** The page that signs in by [trackId]; every [tld] is served from the base URL. */
    fun getAuthorizationUrl(trackId: String, tld: String): Uri = page("auth/session", "track_id" to trackId)

    fun getAuthorizationUrlOnHost(trackId: String, host: String): Uri =
        page("auth/session", "track_id" to trackId).buildUpon().encodedAuthority(host).build()

    /** The site's page [path] about the account [uid] (the user menu, the account's upgrade, its deletion, a challenge). */
    fun getAccountPageUrl(path: String, uid: Uid): String = page(path, "uid" to "${uid.value}").toString()

    fun getSocialBrowserAuthUrl(providerCode: String?, retpath: String, codeChallenge: String, application: String?): String =
        page("social/start", "provider" to providerCode, "retpath" to retpath, "code_challenge" to codeChallenge, "application" to application).toString()

    /** The page that signs in by a social network app's [socialToken] and returns to [retpath] with the account's uid. */
    fun getNativeSocialAuthUrl(socialToken: String, application: String?, retpath: String): String =
        page("social/native", "social_token" to socialToken, "application" to application, "retpath" to retpath).toString()
}
