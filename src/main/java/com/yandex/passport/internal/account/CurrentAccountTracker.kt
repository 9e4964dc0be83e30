/*
 * Keeps the current account as a state flow, resolved by looking up stored preferences in a
 * freshly retrieved accounts snapshot. The lookup tries the stored uid first and then the stored
 * master token; switchUid and clear rewrite those preferences and then update the flow.
 */
package com.yandex.passport.internal.account

import com.yandex.passport.api.Uid
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.storage.PreferenceStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Tracks the current account and exposes it as an observable state.
 */
open class CurrentAccountTracker(
    private val preferenceStorage: PreferenceStorage,
    private val accountsRetriever: AccountsRetriever
) {
    /**
     * Filled once at construction; after that, only switchUid and clear change it.
     */
    private val currentAccount: MutableStateFlow<MasterAccount?> =
        MutableStateFlow(loadCurrentAccount())
    
    open val uid: Uid?
        get() = preferenceStorage.getCurrentAccountUid() ?: loadCurrentAccount()?.getUid()
    
    /**
     * Reads the accounts afresh instead of using the cached state.
     */
    open fun loadCurrentAccount(): MasterAccount? =
        findAccount(accountsRetriever.retrieve())
    
    open fun findAccount(accountsSnapshot: AccountMapper): MasterAccount? {
        // If a stored uid matches no account, the code falls through to the master-token lookup
        // rather than returning null.
        preferenceStorage.getCurrentAccountUid()?.let { currentUid ->
            accountsSnapshot.findByUid(currentUid)?.let { return it }
        }
        return preferenceStorage.getCurrentMasterToken()?.let { currentMasterToken ->
            accountsSnapshot.findByMasterToken(currentMasterToken)
        }
    }
    
    open fun getCurrentAccount(): StateFlow<MasterAccount?> = currentAccount
    
    open fun hasAccount(): Boolean = loadCurrentAccount() != null
    
    open fun switchUid(uid: Uid) {
        // Clearing the token means an unknown uid resolves to null, not to an account matched by
        // an old token.
        preferenceStorage.setCurrentMasterToken(null)
        preferenceStorage.setCurrentAccountUid(uid)
        currentAccount.value = loadCurrentAccount()
    }
    
    open fun clear() {
        preferenceStorage.setCurrentMasterToken(null)
        preferenceStorage.setCurrentAccountUid(null)
        // Set directly to null, because with both keys cleared a lookup could find nothing.
        currentAccount.value = null
    }
}
