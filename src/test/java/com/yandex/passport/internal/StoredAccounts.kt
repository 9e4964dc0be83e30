/*
 * Test helper that gets a stored ModernAccount through the process-global passport component's own
 * login pieces, not by writing storage directly.
 */
package com.yandex.passport.internal

import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.BackendResponse
import signin.SignInBackend

/** Seeds [login] (password "pw") in the backend stand-in and stores it here as a sign-in does. */
internal fun SignInBackend.storedAccount(login: String, alias: Int = 1, phone: String? = null): ModernAccount {
    addAccount(login, "pw", phone, firstName = login, alias = alias)
    val component = getPassportProcessGlobalComponent()
    // The token from the mail-style login and the user info fetched with it form the
    // BackendResponse that createMasterAccount stores for PRODUCTION. The cast fails if it returns
    // any other account type.
    val token = component.backendClient.loginByMailish(login, "pw")
    val response = BackendResponse(token, component.backendClient.getUserInfo(token), null)
    return component.loginController.createMasterAccount(Environment.PRODUCTION, response, null, AnalyticsFromValue.fromLogin()) as ModernAccount
}
