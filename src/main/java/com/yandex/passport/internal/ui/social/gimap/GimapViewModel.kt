package com.yandex.passport.internal.ui.social.gimap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.stash.StashKey
import com.yandex.passport.internal.ui.util.SingleLiveEvent

/**
 * The gimap sign-in's state, shared by its steps: the [properties] gathered so far; the account
 * signed in to ([signedInAccount]) or a mailbox's service that signs in on its own ([loginTypes]) end it.
 */
class GimapViewModel(
    val environment: Environment,
    properties: AuthProperties,
    private val accountsUpdater: AccountsUpdater,
) : ViewModel() {
    var properties: AuthProperties = properties
        private set

    val signedInAccount = MutableLiveData<MasterAccount>()

    val loginTypes = SingleLiveEvent<Pair<String, LoginType>>()

    @Synchronized
    fun updateProperties(update: (AuthProperties) -> AuthProperties): AuthProperties = update(properties).also { properties = it }

    fun startLoginWithType(email: String, loginType: LoginType) = loginTypes.postValue(email to loginType)

    /** The account keeps the servers it was signed in with, for the next sign-in to it. */
    fun saveAccount(account: MasterAccount, properties: AuthProperties) {
        properties.serversJson()?.let { accountsUpdater.updateStash(account as ModernAccount, StashKey.GIMAP_SERVERS to it) }
    }
}
