/*
 * Removes the account with the given uid through AccountsRemover, tagging the removal with the
 * public API report type.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.common.util.blockingCatching
import com.yandex.passport.internal.core.accounts.AccountsRemover
import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.report.reporters.AccountReportType

class RemoveAccountPerformer(private val accountsRemover: AccountsRemover) : MethodPerformer<Unit, PassportMethods.RemoveAccountMethod> {
    override fun performMethod(method: PassportMethods.RemoveAccountMethod): Result<Unit> {
        // No error mapping is applied, so any failure produced by blockingCatching reaches the
        // caller as it is.
        return blockingCatching {
            accountsRemover.remove(method.uid, AccountReportType.REMOVE_ACCOUNT_API)
        }
    }
}
