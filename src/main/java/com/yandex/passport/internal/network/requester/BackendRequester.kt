package com.yandex.passport.internal.network.requester

import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.network.HttpClient
import com.yandex.passport.internal.ui.domik.MailingSubscription
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Builds every request of BackendClient, on the configured base URL: the one place that names the
 * backend's paths and form fields. A master or OAuth token goes in the Authorization header; null
 * fields are left out.
 */
class BackendRequester(private val httpClient: HttpClient) {
    private fun post(path: String, token: String?, headers: Map<String, String>?, vararg fields: Pair<String, Any?>): Request {
        val form = FormBody.Builder()
        for ((name, value) in fields) if (value != null) form.add(name, value.toString())
        val request = Request.Builder().url(httpClient.baseUrl.toHttpUrl().newBuilder().addPathSegments(path).build()).post(form.build())
        headers?.forEach { (name, value) -> request.header(name, value) }
        token?.let { request.header("Authorization", "OAuth $it") }
        return request.build()
    }

    fun loginWithSocialToken(clientId: String, clientSecret: String, socialToken: String, applicationId: String, provider: String, scopes: String?, headers: Map<String, String>) =
        post("auth/social_token", null, headers, "client_id" to clientId, "client_secret" to clientSecret, "social_token" to socialToken, "application" to applicationId, "provider" to provider, "scopes" to scopes)

    fun loginBySocialTask(clientId: String, clientSecret: String, taskId: String, headers: Map<String, String>) =
        post("auth/social_task", null, headers, "client_id" to clientId, "client_secret" to clientSecret, "task_id" to taskId)

    fun loginByMailish(clientId: String, clientSecret: String, email: String, password: String, headers: Map<String, String>) =
        post("auth/mailish", null, headers, "client_id" to clientId, "client_secret" to clientSecret, "email" to email, "password" to password)

    fun loginByImap(
        clientId: String, clientSecret: String, headers: Map<String, String>, email: String,
        imapLogin: String, imapPassword: String, imapHost: String, imapPort: String, imapSsl: Boolean,
        smtpLogin: String, smtpPassword: String, smtpHost: String, smtpPort: String, smtpSsl: Boolean,
    ) = post(
        "auth/imap", null, headers, "client_id" to clientId, "client_secret" to clientSecret, "email" to email,
        "imap_login" to imapLogin, "imap_password" to imapPassword, "imap_host" to imapHost, "imap_port" to imapPort, "imap_ssl" to imapSsl,
        "smtp_login" to smtpLogin, "smtp_password" to smtpPassword, "smtp_host" to smtpHost, "smtp_port" to smtpPort, "smtp_ssl" to smtpSsl,
    )

    fun getMailProvider(email: String) = post("mail/provider", null, null, "email" to email)

    fun getExperiments(deviceId: String?) = post("experiments", null, null, "device_id" to deviceId)

    fun createTrack(type: String, scenario: String?, headers: Map<String, String>) =
        post("track/create", null, headers, "type" to type, "scenario" to scenario)

    fun getTrackWithUid(masterToken: String, headers: Map<String, String>) = post("track/with_uid", masterToken, headers)

    fun getTrackStatus(trackId: String) = post("track/status", null, null, "track_id" to trackId)

    fun getTrackState(trackId: String) = post("track/state", null, null, "track_id" to trackId)

    fun startAuthorization(
        clientId: String, clientSecret: String, xClientId: String?, xClientSecret: String?, identifier: String,
        forceRegister: Boolean, isPhoneNumber: Boolean, headers: Map<String, String>, language: String, previousTrackId: String?,
    ) = post(
        "auth/start", null, headers, "client_id" to clientId, "client_secret" to clientSecret, "x_client_id" to xClientId,
        "x_client_secret" to xClientSecret, "identifier" to identifier, "force_register" to forceRegister,
        "is_phone" to isPhoneNumber, "language" to language, "track_id" to previousTrackId,
    )

    fun authorizeByPassword(trackId: String, password: String, captchaAnswer: String?, expectedAvatar: String?, usage: String) = post(
        "auth/password", null, null, "track_id" to trackId, "password" to password, "captcha_answer" to captchaAnswer,
        "avatar_url" to expectedAvatar, "usage" to usage,
    )

    fun requestSmsCode(trackId: String, phoneNumber: String, language: String, confirmMethod: String? = null) = post(
        "phone/confirm/submit", null, null, "track_id" to trackId, "number" to phoneNumber, "display_language" to language, "confirm_method" to confirmMethod,
    )

    fun validateLogin(trackId: String?, login: String) = post("validation/login", null, null, "track_id" to trackId, "login" to login)

    fun confirmSmsCode(trackId: String, code: String) = post("phone/confirm/commit", null, null, "track_id" to trackId, "code" to code)

    fun confirmTrackWithOtp(trackId: String, otp: String, captchaAnswer: String?) =
        post("auth/otp", null, null, "track_id" to trackId, "otp" to otp, "captcha_answer" to captchaAnswer)

    fun registerWithPassword(trackId: String, password: String?, firstName: String?, lastName: String?, mailing: MailingSubscription, headers: Map<String, String>) =
        post("register/password", null, headers, "track_id" to trackId, "password" to password, "firstname" to firstName, "lastname" to lastName, "mailing" to mailing)

    fun registerPhonish(trackId: String) = post("register/phonish", null, null, "track_id" to trackId)

    fun registerWithLogin(trackId: String, login: String, password: String, firstName: String, lastName: String, mailing: MailingSubscription, headers: Map<String, String>) =
        post("register/login", null, headers, "track_id" to trackId, "login" to login, "password" to password, "firstname" to firstName, "lastname" to lastName, "mailing" to mailing)

    fun completeSocialRegistration(trackId: String, firstName: String, lastName: String, mailing: MailingSubscription, headers: Map<String, String>) =
        post("register/social", null, headers, "track_id" to trackId, "firstname" to firstName, "lastname" to lastName, "mailing" to mailing)

    private fun finishSocial(path: String, token: String, trackId: String, language: String, login: String?, password: String, firstName: String, lastName: String) =
        post(path, token, null, "track_id" to trackId, "language" to language, "login" to login, "password" to password, "firstname" to firstName, "lastname" to lastName)

    fun finishSocialRegistration(token: String, trackId: String, language: String, login: String, password: String, firstName: String, lastName: String) =
        finishSocial("register/social/finish", token, trackId, language, login, password, firstName, lastName)

    fun finishSocialRegistrationWithLogin(token: String, trackId: String, language: String, login: String, password: String, firstName: String, lastName: String) =
        finishSocial("register/social/finish_login", token, trackId, language, login, password, firstName, lastName)

    fun finishSocialRegistrationName(token: String, trackId: String, language: String, login: String, password: String, firstName: String, lastName: String) =
        finishSocial("register/social/finish_name", token, trackId, language, login, password, firstName, lastName)

    fun finishSocialRegistrationWithPassword(token: String, trackId: String, language: String, password: String, firstName: String, lastName: String) =
        finishSocial("register/social/finish_password", token, trackId, language, null, password, firstName, lastName)

    fun createAccountForUid(uid: String, trackId: String, firstName: String, lastName: String) =
        post("register/uid", null, null, "uid" to uid, "track_id" to trackId, "firstname" to firstName, "lastname" to lastName)

    fun getAccountSuggestions(trackId: String, firstName: String, lastName: String) =
        post("register/suggestions", null, null, "track_id" to trackId, "firstname" to firstName, "lastname" to lastName)

    fun getClientToken(masterToken: String, clientId: String, clientSecret: String, headers: Map<String, String>) =
        post("token/client", masterToken, headers, "client_id" to clientId, "client_secret" to clientSecret)

    fun revokeToken(clientId: String, clientSecret: String, masterToken: String, headers: Map<String, String>) =
        post("token/revoke", null, headers, "client_id" to clientId, "client_secret" to clientSecret, "token" to masterToken)

    fun getJwtToken(oauthToken: String) = post("token/jwt", oauthToken, null)

    fun getAnonymizedUserInfo(masterToken: String, clientId: String, redirectUri: String) =
        post("token/anonymized", masterToken, null, "client_id" to clientId, "redirect_uri" to redirectUri)

    fun getExternalApplicationPermissions(
        masterToken: String, clientId: String, scopes: List<String?>, language: String, responseType: String,
        callerFingerprint: String?, callerAppId: String?, turboAppRedirectUri: String?, headers: Map<String, String>,
    ) = post(
        "token/permissions", masterToken, headers, "client_id" to clientId, "scopes" to scopes.filterNotNull().joinToString(" "),
        "language" to language, "response_type" to responseType, "fingerprint" to callerFingerprint, "app_id" to callerAppId,
        "redirect_uri" to turboAppRedirectUri,
    )

    fun createLoginSdkToken(masterToken: String, requestId: String) = post("token/login_sdk", masterToken, null, "request_id" to requestId)

    fun createLinkage(parentMasterToken: String, childMasterToken: String, clientId: String, headers: Map<String, String>) =
        post("account/linkage", parentMasterToken, headers, "child_token" to childMasterToken, "client_id" to clientId)

    fun bindApplicationFinish(taskId: String, codeChallenge: String, masterToken: String) =
        post("account/bind_application", masterToken, null, "task_id" to taskId, "code_challenge" to codeChallenge)

    fun getUserInfo(masterToken: String, eTag: String?, headers: Map<String, String>) =
        post("account/userinfo", masterToken, headers + listOfNotNull(eTag?.let { "If-None-Match" to it })).newBuilder().get().build()

    fun getPersonProfile(masterToken: String, needDisplayNameVariants: Boolean, needSocialProfiles: Boolean) =
        post("account/profile", masterToken, null, "display_names" to needDisplayNameVariants, "social_profiles" to needSocialProfiles)

    fun updatePersonProfile(trackId: String, masterToken: String, profile: PersonProfile) = post(
        "account/profile/update", masterToken, null, "track_id" to trackId, "display_name" to profile.displayName,
        "firstname" to profile.firstName, "lastname" to profile.lastName, "birthday" to profile.birthday, "gender" to profile.gender,
    )

    fun bindPhoneSubmit(masterToken: String, phoneNumber: String, language: String, country: String, trackId: String, packageName: String) =
        post("phone/bind/submit", masterToken, null, "number" to phoneNumber, "language" to language, "country" to country, "track_id" to trackId, "package" to packageName)

    fun bindPhoneCommit(masterToken: String, trackId: String, code: String) =
        post("phone/bind/commit", masterToken, null, "track_id" to trackId, "code" to code)

    fun sendMagicLink(trackId: String, retpath: String) = post("magic_link/send", null, null, "track_id" to trackId, "retpath" to retpath)

    fun commitMultistepMagicLink(masterToken: String, trackId: String, deviceId: String?, secret: String, headers: Map<String, String>) =
        post("magic_link/commit", masterToken, headers, "track_id" to trackId, "device_id" to deviceId, "secret" to secret)

    fun invalidateMultistepMagicLink(masterToken: String, trackId: String, headers: Map<String, String>) =
        post("magic_link/invalidate", masterToken, headers, "track_id" to trackId)

    fun authorizeByXToken(masterToken: String, returnUrl: String, yandexUid: String?, hint: String?) =
        post("auth/x_token", masterToken, null, "retpath" to returnUrl, "yandexuid" to yandexUid, "hint" to hint)

    fun authorizeByCode(code: String, clientId: String?) = post("auth/code", null, null, "code" to code, "client_id" to clientId)

    fun authorizeByCookie(cookie: String, trackId: String?) = post("auth/cookie", null, null, "cookie" to cookie, "track_id" to trackId)

    fun authorizeByDeviceCode(deviceCode: String) = post("auth/device_code", null, null, "device_code" to deviceCode)

    /** User info, upgrade status and additional info in one answer. */
    fun getAllUserInfo(masterToken: String, eTag: String?, locale: String?) =
        post("account/userinfo/all", masterToken, listOfNotNull(eTag?.let { "If-None-Match" to it }).toMap(), "locale" to locale)

    fun getUpgradeStatus(masterToken: String, type: String) = post("account/upgrade_status", masterToken, null, "type" to type)

    fun refuseUpgrade(masterToken: String) = post("account/upgrade/refuse", masterToken, null)

    fun getChildren(masterToken: String) = post("account/children", masterToken, null)
}
