/*
 * Enforces the person-profile record limit for a uid through PersonProfileHelper and returns Unit
 * on success.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.InvalidTokenException
import com.yandex.passport.common.util.blockingCatching
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.methods.performer.error.ErrorMapper

class PerformSyncPerformer(
    private val personProfileHelper: PersonProfileHelper,
    private val perfromerErrorMapper: ErrorMapper,
) : MethodPerformer<Unit, PassportMethods.PerformSyncMethod> {
    override fun performMethod(method: PassportMethods.PerformSyncMethod): Result<Unit> {
        return blockingCatching {
            personProfileHelper.enforceRecordLimit(method.uid)
        }.recoverCatching {
            // Only the round-trip candidate is supplied: an InvalidTokenException carrying the
            // original message, or an empty string when the message is null. The mapper's thrown
            // result becomes the failure the caller sees.
            throw perfromerErrorMapper.mapException(
                it,
                roundTripException = InvalidTokenException(it.message ?: "")
            )
        }
    }
}
