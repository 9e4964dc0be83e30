package com.yandex.passport.internal.sloth

import com.yandex.passport.api.AccountType
import com.yandex.passport.api.Extras
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.model.BouncerProperties
import com.yandex.passport.sloth.data.SlothFilter
import com.yandex.passport.sloth.dependencies.Properties as SlothProperties

/** The SDK's settings and a sign-in's properties as sloth sessions take them. */
internal object SlothDependencies {
    /** The sign-in pages are on the SDK's base URL; phone-only accounts may sign in when the filter takes them. */
    fun create(properties: LoginProperties, bouncerProperties: BouncerProperties) = SlothProperties(
        properties.baseUrl, properties.clientId, AccountType.PHONISH in bouncerProperties.loginProperties.filter.types,
    )

    fun createFilter(primary: Environment) = SlothFilter(primary)

    /** The SDK's extras carry no values. */
    fun createExtra(extras: Extras): Map<String, String> = emptyMap()
}
