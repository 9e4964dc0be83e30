/*
 * Signs in with a cookie in the same shape as the code-based sign-in. The cookie goes to
 * AuthByCookieUseCase with no track id and a fixed analytics source, success becomes an Account,
 * and failures are remapped.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.InvalidCookieException
import com.yandex.passport.api.exception.WrappedException
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.methods.performer.error.ErrorMapper
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase

class AuthorizeByCookiePerformer(
    private val authByCookieUseCase: AuthByCookieUseCase,
    private val perfromerErrorMapper: ErrorMapper,
) : MethodPerformer<Account, PassportMethods.AuthorizeByCookieMethod> {
    override fun performMethod(method: PassportMethods.AuthorizeByCookieMethod): Result<Account> {
        return blockingGet {
            authByCookieUseCase(
                AuthByCookieUseCase.Params(
                    cookie = method.cookie,
                    from = AnalyticsFromValue.fromAuthorizeByCookie(),
                    trackId = null
                )
            ).map { it.toAccount() }
                // Failures are replaced by the mapped exception
                .recoverCatching {
                    // The mapper gets InvalidCookieException as the OAuth candidate and
                    // WrappedException(it) as the fallback; if mapException itself throws,
                    // recoverCatching captures that exception as the failure instead.
                    throw perfromerErrorMapper.mapException(
                        it,
                        oauthException = InvalidCookieException(),
                        fallbackException = WrappedException(it)
                    )
                }
        }
    }
}
