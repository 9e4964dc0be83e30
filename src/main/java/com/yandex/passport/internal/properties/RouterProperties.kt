package com.yandex.passport.internal.properties

import android.os.Parcelable
import com.yandex.passport.api.Filter
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment
import kotlinx.parcelize.Parcelize

/**
 * What the sign-in host (GlobalRouterActivity) is opened with: its theme and environment, whether it
 * stands alone (not under the login router), the account to sign in to and the login to show or start with,
 * or the account to bind a phone to.
 */
@Parcelize
data class RouterProperties(
    val theme: PassportTheme = PassportTheme.FOLLOW_SYSTEM,
    val environment: Environment = Environment.PRODUCTION,
    val isStandalone: Boolean = true,
    val selectedUid: Uid? = null,
    val displayAccountWithLoginHint: String? = null,
    val loginHint: String? = null,
    /** The account to bind a phone to (the sign-in's forced filter). */
    val forcedFilter: FilterProperties? = null,
) : Parcelable {
    /** The sign-in's properties: the account to sign in to, and the login to sign in again with. */
    fun toLoginProperties(): LoginProperties = LoginProperties.Builder().apply {
        theme = this@RouterProperties.theme
        setFilter(Filter.FilterBuilder.createBuilder().withPrimaryEnvironment(environment).build())
        selectedUid = this@RouterProperties.selectedUid
        preferredLogin = displayAccountWithLoginHint ?: loginHint
        forcedFilter = this@RouterProperties.forcedFilter
    }.build()

    class Builder {
        private var properties = RouterProperties()

        fun setTheme(theme: PassportTheme) = apply { properties = properties.copy(theme = theme) }

        fun setEnvironment(environment: Environment) = apply { properties = properties.copy(environment = environment) }

        fun setStandalone(isStandalone: Boolean) = apply { properties = properties.copy(isStandalone = isStandalone) }

        fun build() = properties
    }
}
