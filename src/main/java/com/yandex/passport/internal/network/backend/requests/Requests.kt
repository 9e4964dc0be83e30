package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.JsonUtils
import com.yandex.passport.internal.network.backend.Backend
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.NotFoundException
import com.yandex.passport.internal.usecase.UseCase

/** A track signed in by an account's master token, for a web page to sign in by; [Response.host]: the pages' host, if the backend names one. */
class AuthorizeByXTokenRequest(private val backend: Backend) : UseCase<AuthorizeByXTokenRequest.Params, AuthorizeByXTokenRequest.Response>() {
    class Params(val environment: Environment, val masterToken: MasterToken, val returnUrl: CommonUrl, val yandexUid: String?, val hint: String?)

    class Response(val trackId: String, val host: String?)

    override suspend fun run(params: Params): Response =
        backend.execute(backend.requester.authorizeByXToken(params.masterToken.value, params.returnUrl.urlString, params.yandexUid, params.hint))
            .let { Response(it.getString("track_id"), JsonUtils.optString(it, "host")) }
}

/** An account's user info; with [Params.ifNoneMatchTag] (its eTag) "not modified" fails with NotFoundException. */
class UserInfoRequest(private val clientChooser: ClientChooser) : UseCase<UserInfoRequest.Params, UserInfoRequest.Response>() {
    class Params(
        val masterUid: MasterToken,
        val environment: Environment,
        val ignoreFetching: Boolean,
        val retriableAfterUnauthorized: Boolean,
        val locale: String?,
        val ifNoneMatchTag: String?,
    )

    class Response(val userInfo: UserInfo)

    override suspend fun run(params: Params): Response =
        Response(clientChooser.getBackendClient(params.environment).getUserInfoByETag(params.masterUid, params.ifNoneMatchTag) ?: throw NotFoundException)
}

/** Signs in on a track by its password (and the answer to the captcha it asks, if any). */
class AuthorizeByPasswordRequest(private val clientChooser: ClientChooser) :
    UseCase<AuthorizeByPasswordRequest.Params, com.yandex.passport.internal.network.response.BackendResponse>() {
    class Params(
        val environment: Environment,
        val trackId: String,
        val password: String,
        val captchaAnswer: String?,
        val expectedAvatar: String?,
        val clientId: String,
        val usage: String,
    )

    override suspend fun run(params: Params) = clientChooser.getBackendClient(params.environment).authorizeByPassword(
        params.trackId, params.password, params.captchaAnswer, params.expectedAvatar, params.usage, params.clientId,
    )
}

/** Confirms a track's phone number by the code sent to it by SMS. */
class SmsCodeVerificationRequest(private val clientChooser: ClientChooser) : UseCase<SmsCodeVerificationRequest.Params, Unit>() {
    class Params(val environment: Environment, val trackId: String, val code: String)

    override suspend fun run(params: Params) = clientChooser.getBackendClient(params.environment).confirmSmsCode(params.trackId, params.code)
}

/** Whether a login may be chosen for a new account (its failure: why not). */
class LoginValidationRequest(private val clientChooser: ClientChooser) : UseCase<LoginValidationRequest.Params, Unit>() {
    class Params(val environment: Environment, val trackId: String?, val login: String)

    override suspend fun run(params: Params) = clientChooser.getBackendClient(params.environment).validateLogin(params.trackId, params.login)
}
