package com.yandex.passport.internal.database

import com.yandex.passport.common.account.AccountUid
import com.yandex.passport.internal.core.accounts.AccountsRetriever

/** What the backend tells of a stored account besides its user info (its additional info, JSON), kept beside the account. */
class Database(private val accountsRetriever: AccountsRetriever) {
    fun saveAdditionalInfo(uid: AccountUid, additionalInfo: String?) {
        val account = accountsRetriever.retrieve().masterAccounts.find { it.uid.value == uid.value } ?: return
        accountsRetriever.accountManager.setUserData(account.androidAccount, ADDITIONAL_INFO, additionalInfo)
    }

    internal companion object {
        const val ADDITIONAL_INFO = "additional_info"
    }
}
