package com.yandex.passport.internal

import android.os.Parcelable
import com.yandex.passport.api.SocialProvider
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.account.MasterAccount
import kotlinx.parcelize.Parcelize

/**
 * How an account signs in: with a social network ([provider]) or as the stored account [uid];
 * [socialProviders] reads the social networks the backend names.
 */
@Parcelize
data class AccountConfiguration(val provider: SocialProvider?, val uid: Uid? = null) : Parcelable {
    val providerCode: String? get() = provider?.name?.lowercase()

    companion object {
        @JvmField
        val socialProviders = SocialProvider

        fun create(uid: Uid) = AccountConfiguration(null, uid)

        /** The account of the backend's [uid] (a suggestion's, on this environment). */
        fun create(uid: String) = create(Uid(Environment.PRODUCTION, uid.toLong()))

        fun create(provider: SocialProvider) = AccountConfiguration(provider)

        /** A social account (alias type 6) signs in again through its social network; other accounts have no configuration. */
        fun fromMasterAccount(account: MasterAccount): AccountConfiguration? =
            if (account.authType == 6) AccountConfiguration(null, account.uid) else null
    }
}
