package com.yandex.passport.internal.core.accounts

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

/**
 * Makes this app the owner of [AccountsRetriever.ACCOUNT_TYPE], which Android requires of an app
 * that stores accounts of a type. Accounts are added only by the SDK itself, so the authenticator
 * offers nothing to other apps or to the system's settings.
 */
class AuthenticatorService : Service() {
    private val authenticator by lazy {
        object : AbstractAccountAuthenticator(this) {
            override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null
            override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?, requiredFeatures: Array<out String>?, options: Bundle?): Bundle? = null
            override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null
            override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? = null
            override fun getAuthTokenLabel(authTokenType: String?): String? = null
            override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? = null
            override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle? = null
        }
    }

    override fun onBind(intent: Intent): IBinder = authenticator.iBinder
}
