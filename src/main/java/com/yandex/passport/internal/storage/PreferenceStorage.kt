/*
 * Keeps the current account and per-account sync times in one private SharedPreferences file. A
 * uid is stored as its environment name and number joined by a slash, e.g. name/123. The same text
 * is the current-uid value and the suffix of per-account keys. Every write goes through put, which
 * applies asynchronously, and a null value removes the key.
 */
package com.yandex.passport.internal.storage

import android.content.Context
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.Environment

/** The SDK's settings in the app's preferences: the current account (its uid, or its master token), and per account. */
class PreferenceStorage(context: Context) {
    private val preferences = context.getSharedPreferences("passport_preferences", Context.MODE_PRIVATE)

    private fun put(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    /**
     * Splits the stored text on the slash and reads the environment back with Environment.valueOf
     * and the number with toLong.
     */
    fun getCurrentAccountUid(): Uid? =
        preferences.getString(CURRENT_UID, null)?.split('/')?.let { (environment, value) -> Uid(Environment.valueOf(environment), value.toLong()) }

    fun setCurrentAccountUid(uid: Uid?) = put(CURRENT_UID, uid?.let { "${it.environment.name}/${it.value}" })

    fun getCurrentMasterToken(): MasterToken? = preferences.getString(CURRENT_TOKEN, null)?.let(::MasterToken)

    fun setCurrentMasterToken(masterToken: MasterToken?) = put(CURRENT_TOKEN, masterToken?.value)

    fun getUidPreferences(uid: Uid) = UidPreferences("${uid.environment.name}/${uid.value}")

    /**
     * Timestamps are stored as one comma-joined string under sync_timestamps/ plus the uid text,
     * e.g. [5, 9] as "5,9". An empty list writes an empty string, which the getter's empty filter
     * reads back as no timestamps.
     */
    inner class UidPreferences(private val uid: String) {
        /** When the account's syncs were asked for (ms). */
        var syncTimestamps: List<Long>
            get() = preferences.getString("sync_timestamps/$uid", null)?.split(',')?.filter(String::isNotEmpty)?.map(String::toLong).orEmpty()
            set(value) = put("sync_timestamps/$uid", value.joinToString(","))
    }

    private companion object {
        const val CURRENT_UID = "current_account_uid"
        const val CURRENT_TOKEN = "current_master_token"
    }
}
