package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.api.LoginAction
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.network.backend.Backend
import com.yandex.passport.internal.network.backend.toBackendResponse
import com.yandex.passport.internal.usecase.UseCase
import okhttp3.Request

/** Signs in by what the backend exchanges for an account's master token, and stores the account. */
abstract class AuthorizeUseCase<P>(protected val backend: Backend, private val loginController: LoginController) : UseCase<P, MasterAccount>() {
    protected fun authorize(environment: Environment, request: Request, from: AnalyticsFromValue): MasterAccount =
        loginController.createMasterAccount(environment, backend.execute(request).toBackendResponse(), null, from)
}

/** By an authorization code (the login SDK's); a code used or unknown is refused. */
class AuthorizeByCodeUseCase(backend: Backend, loginController: LoginController) :
    AuthorizeUseCase<AuthorizeByCodeUseCase.Params>(backend, loginController) {
    class Params(val code: Code, val clientId: String?, val from: AnalyticsFromValue, val loginAction: LoginAction?)

    override suspend fun run(params: Params) =
        authorize(params.code.environment, backend.requester.authorizeByCode(params.code.value, params.clientId), params.from)
}

/** By the cookies of a web session signed in on the backend's pages. */
class AuthByCookieUseCase(backend: Backend, loginController: LoginController) :
    AuthorizeUseCase<AuthByCookieUseCase.Params>(backend, loginController) {
    class Params(val cookie: Cookie, val from: AnalyticsFromValue, val trackId: String?)

    override suspend fun run(params: Params) =
        authorize(params.cookie.environment, backend.requester.authorizeByCookie(params.cookie.value, params.trackId), params.from)
}

/**
 * By a device code its user approved on another device; before that the backend answers
 * "authorization_pending". [Params.uid] names the environment (production when null).
 */
class AuthorizeByDeviceCodeUseCase(backend: Backend, loginController: LoginController) :
    AuthorizeUseCase<AuthorizeByDeviceCodeUseCase.Params>(backend, loginController) {
    class Params(val deviceCode: String, val uid: Uid?)

    override suspend fun run(params: Params) = authorize(
        params.uid?.environment ?: Environment.PRODUCTION, backend.requester.authorizeByDeviceCode(params.deviceCode),
        AnalyticsFromValue.fromAuthorizeByDeviceCode(),
    )
}
