/*
 * Records that the user declined an account upgrade for the given uid.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.upgrader.AccountUpgradeRefuseUseCase

class OnAccountUpgradeDeclinedPerformer(
    private val accountUpgradeRefuseUseCase: AccountUpgradeRefuseUseCase,
) : MethodPerformer<Unit, PassportMethods.AccountUpgradeDeclinedMethod> {
    override fun performMethod(method: PassportMethods.AccountUpgradeDeclinedMethod): Result<Unit> {
        return blockingGet {
            // The use case's return value is discarded, and the block reports success with Unit
            // once this call returns normally.
            accountUpgradeRefuseUseCase(method.uid)
            Result.success(Unit)
        }
    }
}
