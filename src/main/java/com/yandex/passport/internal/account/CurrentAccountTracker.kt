package com.yandex.passport.internal.account

import com.yandex.passport.api.Uid
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.storage.PreferenceStorage
import xh.a0_2
import xh.r_2
import xh.y_2

/**
 * Tracks the current account and exposes it as an observable state.
 */
open class CurrentAccountTracker(
    private val preferenceStorage: PreferenceStorage,
    private val accountsRetriever: AccountsRetriever
) {
    private val currentAccount: r_2<MasterAccount?> =
        a0_2.a(loadCurrentAccount())
    
    /**
     * Returns the stored uid even if no such account remains.
     */
    open val uid: Uid?
        get() = preferenceStorage.getCurrentAccountUid() ?: loadCurrentAccount()?.getUid()
    
    /**
     * Reads the accounts afresh instead of using the cached state.
     */
    open fun loadCurrentAccount(): MasterAccount? =
        findAccount(accountsRetriever.retrieve())
    
    /**
     * The stored uid wins; the master token is tried only if no uid is stored or the snapshot
     * lacks it.
     */
    open fun findAccount(accountsSnapshot: AccountMapper): MasterAccount? {
        preferenceStorage.getCurrentAccountUid()?.let { currentUid ->
            accountsSnapshot.findByUid(currentUid)?.let { return it }
        }
        return preferenceStorage.getCurrentMasterToken()?.let { currentMasterToken ->
            accountsSnapshot.findByMasterToken(currentMasterToken)
        }
    }
    
    open fun getCurrentAccount(): y_2<MasterAccount?> = currentAccount
    
    open fun hasAccount(): Boolean = loadCurrentAccount() != null
    
    open fun switchUid(uid: Uid) {
        // Clearing the token first makes the refreshed state resolve by the new uid alone, so an
        // unknown uid gives null, not the old token's account.
        preferenceStorage.setCurrentMasterToken(null)
        preferenceStorage.setCurrentAccountUid(uid)
        currentAccount.setValue(loadCurrentAccount())
    }
    
    open fun clear() {
        preferenceStorage.setCurrentMasterToken(null)
        preferenceStorage.setCurrentAccountUid(null)
        currentAccount.setValue(null)
    }
}
