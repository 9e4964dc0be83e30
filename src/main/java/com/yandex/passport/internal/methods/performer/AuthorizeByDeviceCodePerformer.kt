/*
 * Completes a device-code sign-in for a given uid through AuthorizeByDeviceCodeUseCase and returns
 * the resulting Account. On failure, the error message decides the round-trip candidate passed to
 * ErrorMapper, so a still-pending authorization can be told apart from a bad token.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.AuthorizationPendingException
import com.yandex.passport.api.exception.InvalidTokenException
import com.yandex.passport.api.exception.WrappedException
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.methods.performer.error.ErrorMapper
import com.yandex.passport.internal.usecase.authorize.AuthorizeByDeviceCodeUseCase

class AuthorizeByDeviceCodePerformer(
    private val authorizeByDeviceCodeUseCase: AuthorizeByDeviceCodeUseCase,
    private val perfromerErrorMapper: ErrorMapper,
) : MethodPerformer<Account, PassportMethods.AuthorizeByDeviceCodeMethod> {
    override fun performMethod(method: PassportMethods.AuthorizeByDeviceCodeMethod): Result<Account> {
        return blockingGet {
            authorizeByDeviceCodeUseCase(
                AuthorizeByDeviceCodeUseCase.Params(method.deviceCode, method.uid)
            ).map { it.toAccount() }.recoverCatching {
                // A pending authorization is reported with its own exception
                val error = if ("authorization_pending" != it.message) {
                    InvalidTokenException(it.message ?: "")
                } else AuthorizationPendingException()
                // The OAuth candidate is always an InvalidTokenException carrying "invalid_token",
                // whatever the message was.
                throw perfromerErrorMapper.mapException(
                    it,
                    oauthException = InvalidTokenException("invalid_token"),
                    fallbackException = WrappedException(it),
                    roundTripException = error
                )
            }
        }
    }
}
