package com.yandex.passport.internal

import com.yandex.passport.api.AccountType
import com.yandex.passport.api.UpgradeStatus
import com.yandex.passport.common.account.AccountUid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.stash.Stash
import com.yandex.passport.internal.stash.StashKey

/** A stored account: its name, uid and master token (empty once invalidated), its user info and stash. */
data class ModernAccount(
    private val name: String,
    private val id: Uid,
    private val token: MasterToken,
    val userInfo: UserInfo,
    val stash: Stash,
) : MasterAccount {
    override fun getUid(): Uid = id

    override fun getAccountName(): String = name

    override fun getMasterToken(): MasterToken = token

    override fun getAndroidAccount() = android.accounts.Account(name, AccountsRetriever.ACCOUNT_TYPE)

    override fun toAccount() = Account(id, name)

    override fun getDisplayName(): String? = userInfo.displayName

    override fun getLogin(): String? = userInfo.login

    override fun getPrimaryDisplayName(): String = userInfo.displayName ?: name

    override fun getAvatarUrl(): String? = userInfo.avatarUrl

    override fun isAvatarPlaceholder(): Boolean = userInfo.isAvatarEmpty

    override fun getAccountType(): AccountType? = AuthTrackType.fromAliasType(userInfo.alias)?.let { AccountType.valueOf(it.name) }

    val accountUid: AccountUid get() = AccountUid(id.value)

    /** As last stored (by its ordinal); not needed until one is. */
    val upgradeStatus: UpgradeStatus get() = stash[StashKey.UPGRADE_STATUS]?.toIntOrNull()?.let(UpgradeStatus.entries::getOrNull) ?: UpgradeStatus.NOT_NEEDED
}

/** The accounts stored when it was made, found by uid or master token. */
class AccountMapper(val masterAccounts: List<MasterAccount>) {
    fun findByUid(uid: Uid): MasterAccount? = masterAccounts.find { it.uid == uid }

    fun findByMasterToken(masterToken: MasterToken): MasterAccount? = masterAccounts.find { it.masterToken == masterToken }

    fun getMasterAccount(uid: Uid): MasterAccount? = findByUid(uid)

    fun getAccountByUid(uid: Uid): MasterAccount? = findByUid(uid)

    fun toMasterAccount(uid: Uid): MasterAccount? = findByUid(uid)
}
