package com.yandex.passport.internal.ui.domik.social

import com.yandex.passport.api.AccountType
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.properties.LoginProperties

/** When a social account's registration is completed after it signs in. */
object SocialAuthUtils {
    /** A social account (alias type 6) completes its registration unless the caller takes social accounts as they are. */
    internal fun isSocialAuthAllowed(properties: LoginProperties, flags: FlagResolver, account: MasterAccount): Boolean =
        account.authType == 6 && !properties.filter.contains(AccountType.SOCIAL)

    /** The caller asks to complete the registration of a social account. */
    fun isSocialRegistrationEnabled(properties: LoginProperties): Boolean = properties.socialRegistrationProperties.uid != null
}
