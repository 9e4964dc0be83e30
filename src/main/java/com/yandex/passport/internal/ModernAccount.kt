/*
 * Models a stored account and a lookup over a fixed list of accounts. ModernAccount answers
 * PassportAccount queries from its fields and from the JSON body of its user info. It writes
 * itself to a Parcel as eight strings, which its CREATOR reads back in the same order.
 * AccountMapper searches the list it was built with by uid, name or master token, and returns the
 * first match or null.
 */
package com.yandex.passport.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.AccountType
import com.yandex.passport.api.AccountUpgradeStatus
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.AccountUid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.stash.Stash
import com.yandex.passport.internal.stash.StashKey
import org.json.JSONObject
import time.TimeValue

/** A stored account: its name, uid and master token (empty once invalidated), its user info and stash. */
data class ModernAccount(
    private val name: String,
    private val id: Uid,
    private val token: MasterToken,
    val userInfo: UserInfo,
    val stash: Stash,
) : PassportAccount {
    override fun getUid(): Uid = id

    override fun getAccountName(): String = name

    override fun getMasterToken(): MasterToken = token

    override fun getAndroidAccount() = android.accounts.Account(name, AccountsRetriever.ACCOUNT_TYPE)

    override fun toAccount() = Account(id, name)

    override fun getDisplayName(): String = userInfo.displayName ?: login

    /**
     * Unlike getDisplayName, this falls back to the stored account name when the user info has no
     * display name.
     */
    override fun getPrimaryDisplayName(): String = userInfo.displayName ?: name

    override fun getAvatarUrl(): String? = userInfo.avatarUrl

    override fun isAvatarPlaceholder(): Boolean = userInfo.isAvatarEmpty

    override fun getInfo(): UserInfo = userInfo

    /**
     * Parses the user info body on every call. A missing or empty firstname gives null, and a body
     * that is not JSON makes JSONObject throw.
     */
    override fun getShortName(): String? = JSONObject(userInfo.body).optString("firstname").ifEmpty { null }
    override fun getSocialProviderCode(): String? = JSONObject(userInfo.body).optString("social_provider").ifEmpty { null }
    /**
     * Maps the alias to an AuthTrackType, then to the AccountType of the same name. An unknown
     * alias gives null, but valueOf throws if AccountType lacks that name.
     */
    override fun getAccountType(): AccountType? = AuthTrackType.fromAliasType(userInfo.alias)?.let { AccountType.valueOf(it.name) }

    /**
     * Keeps only the number, so two accounts with the same number in different environments give
     * equal AccountUids.
     */
    val accountUid: AccountUid get() = AccountUid(id.value)

    /** As last stored (by its ordinal); not needed until one is. */
    val upgradeStatus: AccountUpgradeStatus get() = stash[StashKey.UPGRADE_STATUS]?.toIntOrNull()?.let(AccountUpgradeStatus.entries::getOrNull) ?: AccountUpgradeStatus.NOT_NEEDED

    override fun describeContents() = 0

    /** As AccountManager holds it (see AccountsRetriever). */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order is the parcel format: name, environment, uid, token, body, eTag, retrieval
        // seconds, stash JSON. createFromParcel reads the same positions, so any change must be
        // made in both places.
        listOf(name, id.environment.name, "${id.value}", token.value, userInfo.body, userInfo.eTag, "${userInfo.retrievalTime.seconds}", stash.toJson())
            .forEach(dest::writeString)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ModernAccount> {
            override fun createFromParcel(source: Parcel): ModernAccount {
                // Reads exactly eight strings. Every entry except the eTag (index 5) and the stash
                // (index 7) must be non-null, or the !! casts throw NullPointerException.
                val v = List(8) { source.readString() }
                return ModernAccount(
                    v[0]!!, Uid(Environment.valueOf(v[1]!!), v[2]!!.toLong()), MasterToken(v[3]!!),
                    UserInfo.fromBody(v[4]!!, UserInfo.createMeta(TimeValue(v[6]!!.toInt()), v[5])), Stash.from(v[7]),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ModernAccount>(size)
        }
    }
}

/** The accounts stored when it was made, found by uid or master token. */
class AccountMapper(val masterAccounts: List<MasterAccount>) {
    /**
     * Returns the first match, so if uids repeat, the later entries are never found. Accounts
     * stored after this mapper was built are not searched.
     */
    fun findByUid(uid: Uid): MasterAccount? = masterAccounts.find { it.uid == uid }

    /**
     * Same lookup as findByUid, as are getMasterAccount, getAccountByUid and toMasterAccount
     * below.
     */
    fun findById(uid: Uid): MasterAccount? = findByUid(uid)

    fun findByName(name: String): MasterAccount? = masterAccounts.find { it.accountName == name }

    /**
     * Matches by MasterToken's data-class equality, that is, by the token string.
     */
    fun findByMasterToken(masterToken: MasterToken): MasterAccount? = masterAccounts.find { it.masterToken == masterToken }

    fun getMasterAccount(uid: Uid): MasterAccount? = findByUid(uid)

    fun getAccountByUid(uid: Uid): MasterAccount? = findByUid(uid)

    fun toMasterAccount(uid: Uid): MasterAccount? = findByUid(uid)
}
