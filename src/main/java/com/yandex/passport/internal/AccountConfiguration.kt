package com.yandex.passport.internal

import com.yandex.passport.api.SocialProvider

/** How accounts sign in: [socialProviders] reads the social networks the backend names. */
class AccountConfiguration {
    companion object {
        @JvmField
        val socialProviders = SocialProvider
    }
}
