package com.yandex.passport.internal.account

import android.webkit.CookieManager
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.AccountUid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ExtAuthCredits
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.stash.Stash
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.yandex.passport.internal.ui.social.gimap.LoginType
import org.json.JSONException
import java.io.IOException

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

    /** The mail service of the mailbox [email], as the backend tells it. */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun detectLoginType(environment: Environment, email: String): LoginType =
        clientChooser.getBackendClient(environment).detectLoginType(email)

    /** Signs in to the mailbox [email] of the mail service [provider] (a PassportAccountProvider) with its [password] and stores its account. */
    fun createAccount(environment: Environment, email: String, password: String, provider: String, from: AnalyticsFromValue): MasterAccount =
        signIn(environment, clientChooser.getBackendClient(environment).loginByMailish(email, password), from)

    /** Signs in to a mailbox through the IMAP and SMTP servers of [credits] and stores its account. */
    fun createAccount(environment: Environment, credits: ExtAuthCredits, from: AnalyticsFromValue): MasterAccount =
        signIn(environment, clientChooser.getBackendClient(environment).loginByImap(credits), from)

    private fun signIn(environment: Environment, token: MasterToken, from: AnalyticsFromValue): MasterAccount =
        createMasterAccount(environment, BackendResponse(token, clientChooser.getBackendClient(environment).getUserInfo(token), null), null, from)

    /** Signs in to the account of a social sign-in's task [taskId] (made by the backend's page) and stores it. */
    fun fetchMasterAccount(environment: Environment, taskId: String, from: AnalyticsFromValue): MasterAccount =
        signIn(environment, clientChooser.getBackendClient(environment).loginBySocialTask(taskId), from)

    /** Signs in by a social network app's [socialToken] (for its application [applicationId]) and stores the account. */
    fun fetchMasterAccountWithToken(environment: Environment, socialToken: String, applicationId: String?, from: AnalyticsFromValue, requestId: String?): MasterAccount =
        signIn(environment, clientChooser.getBackendClient(environment).loginWithSocialToken(socialToken, applicationId, null, null), from)

    /**
     * Signs in to the account [uid] of the web session a sign-in page left in the web view's cookies
     * (or of [cookie]) and stores it; the session of another account is refused.
     */
    fun fetchMasterAccountByUid(environment: Environment, uid: AccountUid, from: AnalyticsFromValue, cookie: String?): MasterAccount {
        val session = cookie ?: CookieManager.getInstance().getCookie(clientChooser.getFrontendClient(environment).getUrl())
        val response = clientChooser.getBackendClient(environment).authorizeByCookie(checkNotNull(session) { "no web session" })
        if (response.userInfo.uid != uid.value) throw PassportAccountNotFoundException(Uid(environment, uid.value))
        return createMasterAccount(environment, response, null, from)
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
            val masterToken = client.loginByMailish(userCredentials.login, userCredentials.password.orEmpty())
            createMasterAccount(userCredentials.environment, BackendResponse(masterToken, client.getUserInfo(masterToken), null), null, from)
        }
    }
}
