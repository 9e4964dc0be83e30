package com.yandex.passport.internal.core.accounts

import android.accounts.AccountManager
import android.content.Context
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.Analytics.AccountChangeReason
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.report.reporters.AccountReportType
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.stash.Stash
import com.yandex.passport.internal.stash.StashKey
import time.TimeValue

/** An account could not be found or stored. */
class AccountException(message: String) : Exception(message)

/**
 * Reads the accounts this app stores in Android's AccountManager under [ACCOUNT_TYPE]: an account's
 * password is its master token, its user data hold its uid, user info and stash.
 */
class AccountsRetriever(context: Context) {
    internal val accountManager: AccountManager = AccountManager.get(context)

    fun retrieve(): AccountMapper = AccountMapper(accountManager.getAccountsByType(ACCOUNT_TYPE).map { account ->
        fun data(key: String): String? = accountManager.getUserData(account, key)
        val (environment, uid) = data(UID)!!.split('/')
        val meta = UserInfo.createMeta(TimeValue(data(RETRIEVED)!!.toInt()), data(ETAG))
        ModernAccount(
            account.name, Uid(Environment.valueOf(environment), uid.toLong()), MasterToken(accountManager.getPassword(account).orEmpty()),
            UserInfo.fromBody(data(BODY)!!, meta), Stash.from(data(STASH)),
        )
    })

    fun get(): AccountMapper = retrieve()

    val accountsSnapshot: AccountMapper get() = retrieve()

    internal companion object {
        const val ACCOUNT_TYPE = "com.yandex.passport"
        const val UID = "uid"
        const val BODY = "user_info_body"
        const val ETAG = "user_info_etag"
        const val RETRIEVED = "user_info_retrieved"
        const val STASH = "stash"
    }
}

/** Writes the stored accounts. */
class AccountsUpdater(private val accountsRetriever: AccountsRetriever, private val analyticsTracker: AnalyticsTracker) {
    private val accountManager get() = accountsRetriever.accountManager

    /** Stores [account]: a new one, or over the one of its uid (renamed if its name changed), keeping that one's stash. */
    fun save(account: ModernAccount): ModernAccount {
        val old = accountsRetriever.retrieve().findByUid(account.uid) as ModernAccount?
        if (old != null && old.accountName != account.accountName) accountManager.removeAccountExplicitly(old.androidAccount)
        val saved = old?.let { account.copy(stash = it.stash) } ?: account
        accountManager.addAccountExplicitly(saved.androidAccount, null, null)
        accountManager.setPassword(saved.androidAccount, saved.masterToken.value)
        accountManager.setUserData(saved.androidAccount, AccountsRetriever.UID, "${saved.uid.environment.name}/${saved.uid.value}")
        accountManager.setUserData(saved.androidAccount, AccountsRetriever.STASH, saved.stash.toJson())
        writeUserInfo(saved, saved.userInfo, withBody = true)
        return saved
    }

    fun updateUserInfo(account: ModernAccount, reason: AccountChangeReason) {
        writeUserInfo(account, account.userInfo, withBody = true)
        analyticsTracker.report("account_user_info_updated", mapOf("reason" to reason.event))
    }

    fun updateStash(account: ModernAccount, value: Pair<StashKey, String>) =
        accountManager.setUserData(account.androidAccount, AccountsRetriever.STASH, account.stash.withValue(value.first, value.second).toJson())

    /** Renews when the account's user info was retrieved, and its eTag, from [meta]. */
    fun touchUserInfo(account: ModernAccount, meta: UserInfo) = writeUserInfo(account, meta, withBody = false)

    /** Drops the account's master token: it signs in again before its next use. */
    fun invalidateToken(account: ModernAccount, event: ReportEvent) {
        accountManager.setPassword(account.androidAccount, null)
        analyticsTracker.report("account_token_invalidated", mapOf("event" to event.name))
    }

    private fun writeUserInfo(account: ModernAccount, userInfo: UserInfo, withBody: Boolean) {
        if (withBody) accountManager.setUserData(account.androidAccount, AccountsRetriever.BODY, userInfo.body)
        accountManager.setUserData(account.androidAccount, AccountsRetriever.ETAG, userInfo.eTag)
        accountManager.setUserData(account.androidAccount, AccountsRetriever.RETRIEVED, userInfo.retrievalTime.seconds.toString())
    }
}

class AccountsRemover(private val accountsRetriever: AccountsRetriever, private val analyticsTracker: AnalyticsTracker) {
    fun remove(uid: Uid, reportType: AccountReportType) {
        val account = accountsRetriever.retrieve().findByUid(uid) ?: throw PassportAccountNotFoundException(uid)
        accountsRetriever.accountManager.removeAccountExplicitly(account.androidAccount)
        analyticsTracker.report("account_removed", mapOf("type" to reportType.name))
    }
}

/** Brings a stored account up to date with the backend. */
class AccountSynchronizer(private val accountsRetriever: AccountsRetriever, private val refresher: ModernAccountRefresher) {
    /** Refreshes the account even if fresh when [forceUpdate]; true when it changed. */
    fun synchronize(account: android.accounts.Account, forceUpdate: Boolean): Boolean {
        val stored = accountsRetriever.retrieve().masterAccounts.find { it.androidAccount == account } as ModernAccount?
            ?: throw AccountException("no account ${account.name}")
        return refresher.refreshAccount(stored, forceUpdate, AccountChangeReason("sync")) != null
    }
}
