package com.yandex.passport.internal.account

import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.internal.stash.Stash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stores the accounts signed in to. */
class LoginController(
    private val clientChooser: ClientChooser,
    private val accountsRetriever: AccountsRetriever,
    private val accountsUpdater: AccountsUpdater,
    private val eventReporter: EventReporter,
) {
    /** Stores the account [result] signed in to on [environment], named [overriddenAccountName] or else by its login (its uid without one). */
    fun createMasterAccount(
        environment: Environment,
        result: BackendResponse,
        overriddenAccountName: String?,
        analyticsFromValue: AnalyticsFromValue,
    ): MasterAccount {
        val userInfo = result.userInfo
        val name = overriddenAccountName ?: userInfo.login ?: userInfo.uid.toString()
        val account = accountsUpdater.save(ModernAccount(name, Uid(environment, userInfo.uid), result.masterToken, userInfo, Stash()))
        eventReporter.analyticsTracker.report("account_stored", mapOf("uid" to "${userInfo.uid}", "from" to analyticsFromValue.getSource()))
        return account
    }

    /** Signs in again the stored account [uid]: its user info afresh from the backend, stored under the name [login]. */
    fun login(uid: Uid, login: String, from: AnalyticsFromValue): MasterAccount {
        val account = accountsRetriever.retrieve().getMasterAccount(uid) ?: throw PassportAccountNotFoundException(uid)
        val userInfo = clientChooser.getBackendClient(uid.environment).getUserInfo(account.masterToken)
        return createMasterAccount(uid.environment, BackendResponse(account.masterToken, userInfo, null), login, from)
    }

    /**
     * Signs in with [userCredentials] and stores the account, off the main thread; a failure is the
     * result's. The backend here asks no captcha answer, track or language of a password sign-in.
     */
    suspend fun login(
        userCredentials: UserCredentials,
        captchaAnswer: String?,
        from: AnalyticsFromValue,
        trackId: String?,
        language: String?,
    ): Result<MasterAccount> = runCatching {
        withContext(Dispatchers.IO) {
            val client = clientChooser.getBackendClient(userCredentials.environment)
            val masterToken = client.loginByMailish(userCredentials.login, userCredentials.password)
            createMasterAccount(userCredentials.environment, BackendResponse(masterToken, client.getUserInfo(masterToken), null), null, from)
        }
    }
}
