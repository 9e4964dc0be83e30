package com.yandex.passport.internal.methods

import com.yandex.passport.api.Uid
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Cookie

/** The SDK's API methods, each with what it takes; one gives a [T]. MethodDispatcher hands each to its performer. */
sealed class PassportMethods<T>(val name: String) {
    data class LoginMethod(val uid: Uid, val login: String) : PassportMethods<Account>("login")

    data class RemoveAccountMethod(val uid: Uid) : PassportMethods<Unit>("removeAccount")

    data class PerformSyncMethod(val uid: Uid) : PassportMethods<Unit>("performSync")

    data class AccountUpgradeDeclinedMethod(val uid: Uid) : PassportMethods<Unit>("onAccountUpgradeDeclined")

    data class AuthorizeByCodeMethod(val code: Code) : PassportMethods<Account>("authorizeByCode")

    data class AuthorizeByCookieMethod(val cookie: Cookie) : PassportMethods<Account>("authorizeByCookie")

    /** [uid] names the environment (production when null). */
    data class AuthorizeByDeviceCodeMethod(val deviceCode: String, val uid: Uid?) : PassportMethods<Account>("authorizeByDeviceCode")
}
