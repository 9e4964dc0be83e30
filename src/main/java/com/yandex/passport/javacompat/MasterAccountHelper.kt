/*
 * Exposes a master account's name to Java callers as a static method.
 */
package com.yandex.passport.javacompat

import com.yandex.passport.internal.account.MasterAccount

object MasterAccountHelper {
    @JvmStatic
    fun getMasterAccountName(masterAccount: MasterAccount): String? {
        return masterAccount.getAccountName()
    }
}
