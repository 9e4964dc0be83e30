/*
 * Signs in with an authorization code. The method's code is passed to AuthorizeByCodeUseCase with
 * no client id, no login action and a fixed analytics source, and a successful result is turned
 * into an Account. Any failure is replaced by whatever ErrorMapper returns, with
 * InvalidCodeException offered as the OAuth case and the original error, wrapped in
 * WrappedException, as the fallback.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.InvalidCodeException
import com.yandex.passport.api.exception.WrappedException
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.methods.performer.error.ErrorMapper
import com.yandex.passport.internal.usecase.authorize.AuthorizeByCodeUseCase

class AuthorizeByCodePerformer(
    private val authorizeByCodeUseCase: AuthorizeByCodeUseCase,
    private val perfromerErrorMapper: ErrorMapper,
) : MethodPerformer<Account, PassportMethods.AuthorizeByCodeMethod> {
    override fun performMethod(method: PassportMethods.AuthorizeByCodeMethod): Result<Account> {
        return blockingGet {
            authorizeByCodeUseCase(
                AuthorizeByCodeUseCase.Params(
                    code = method.code,
                    clientId = null,
                    from = AnalyticsFromValue.fromAuthorizeByCode(),
                    loginAction = null
                )
            ).map { it.toAccount() }
                // Failures are replaced by the mapped exception
                .recoverCatching {
                    // Throwing inside recoverCatching makes the mapped exception the new failure,
                    // while a successful Account passes through untouched.
                    throw perfromerErrorMapper.mapException(
                        it,
                        oauthException = InvalidCodeException(),
                        fallbackException = WrappedException(it)
                    )
                }
        }
    }
}
