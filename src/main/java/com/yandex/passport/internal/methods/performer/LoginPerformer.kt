/*
 * Logs in an existing account by uid and login through LoginController, tagging the call with the
 * login analytics source. runCatching turns any exception from login or toAccount into a failed
 * Result without remapping it.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.methods.PassportMethods

class LoginPerformer(private val loginController: LoginController) : MethodPerformer<Account, PassportMethods.LoginMethod> {
    override fun performMethod(method: PassportMethods.LoginMethod): Result<Account> {
        return runCatching {
            loginController.login(method.uid, method.login, AnalyticsFromValue.fromLogin()).toAccount()
        }
    }
}
