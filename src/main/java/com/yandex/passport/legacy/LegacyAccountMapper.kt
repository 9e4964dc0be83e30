/*
 * Helpers that bridge legacy callers to the newer account types.
 */
package com.yandex.passport.legacy

import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.AccountUid

object LegacyAccountMapper {
    /** [value], which must be there. */
    fun <T : Any> checkNotNull(value: T?): T = requireNotNull(value)

    /**
     * Only the numeric value is kept, and the Uid's environment is dropped.
     */
    @JvmStatic
    fun toAccountUid(uid: Uid) = AccountUid(uid.value)
}
