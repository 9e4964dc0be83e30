package com.yandex.passport.internal.properties

import android.os.Bundle
import com.yandex.passport.api.ClientConfiguration
import com.yandex.passport.api.Environment
import com.yandex.passport.api.Extras
import com.yandex.passport.api.Filter
import com.yandex.passport.api.FilterType
import com.yandex.passport.api.FinishRegistrationAction
import com.yandex.passport.api.PassportProperties
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.Theme
import com.yandex.passport.api.Uid
import com.yandex.passport.api.UidPreference
import com.yandex.passport.api.UserAgentProperties
import com.yandex.passport.api.VerifyResultAction
import com.yandex.passport.api.VisualProperties
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider

typealias LoginProperties2 = LoginProperties

/** [LoginProperties] of the SDK's settings, under the name the DI graph (Java too) gives them. */
class LoginProperties4(configuration: ClientConfiguration) : LoginProperties(configuration)

/**
 * The properties a sign-in runs with: the SDK's settings (the configuration given to i_2.f), the
 * screen's properties (as its [Builder] held them at build()) and, for an authorization URL, the
 * domain ([tld]), where to return ([returnUrl]) and the analytics parameters.
 */
open class LoginProperties internal constructor(
    private val configuration: ClientConfiguration,
    private val properties: PassportProperties,
    val tld: String = "",
    val returnUrl: String = "",
    val analyticsParams: Map<String, String> = emptyMap(),
) : ClientConfiguration by configuration, PassportProperties by properties {
    /** The SDK's settings in this process, as the DI graph holds them (with default screen properties). */
    constructor(configuration: ClientConfiguration) : this(configuration, Builder())

    override val clientId: String get() = configuration.clientId
    override val packageName: String get() = configuration.packageName
    override val theme: Theme get() = properties.theme

    /** The account these properties are for; only asked of properties made with one. */
    override val uid: Uid get() = checkNotNull(properties.uid) { "no account in these properties" }

    /** The account these properties are for, if any. */
    val selectedUid: Uid? get() = properties.uid

    /** What a screen started with these properties reads of them: theme, account and environment. */
    fun toBundle() = Bundle().apply {
        putString(KEY_THEME, theme.name)
        putString(KEY_ENVIRONMENT, filter.primaryEnvironment.name)
        selectedUid?.let { putLong(KEY_UID, it.value) }
    }

    companion object {
        private const val KEY_THEME = "passport-theme"
        private const val KEY_ENVIRONMENT = "passport-environment"
        private const val KEY_UID = "passport-uid"

        fun fromBundle(bundle: Bundle): LoginProperties {
            val environment = Environment.valueOf(bundle.getString(KEY_ENVIRONMENT)!!)
            return Builder().withTheme(PassportTheme.valueOf(bundle.getString(KEY_THEME)!!))
                .withFilter(Filter.FilterBuilder.createBuilder().withPrimaryEnvironment(environment).build())
                .withUid(if (bundle.containsKey(KEY_UID)) Uid(environment, bundle.getLong(KEY_UID)) else null).build()
        }
    }

    data class Builder(
        private var action: VerifyResultAction = VerifyResultAction(),
        override val applicationId: String = "",
        override var theme: Theme = PassportTheme.FOLLOW_SYSTEM,
        override val filterType: FilterType = FilterType(),
        override val isDebug: Boolean = false,
        private var filterValue: Filter = Filter.FilterBuilder.createBuilder().build(),
        override var visualProperties: VisualProperties = VisualProperties(),
        override val uidPreference: UidPreference? = null,
        override val isAllowed: Boolean = true,
        override val clientId: String = "",
        override val isOwnedByMe: Boolean = false,
        override val packageName: String = "",
        override val loginType: FinishRegistrationAction = FinishRegistrationAction(),
        override val userAgentProperties: UserAgentProperties = UserAgentProperties(),
        private var uidValue: Uid? = null,
        override val extras: Extras = Extras(),
        override val headers: Map<String, String> = emptyMap(),
        private var tld: String = "",
        private var returnUrl: String = "",
    ) : PassportProperties.PassportPropertiesBuilder {
        override val loginProperties: VerifyResultAction get() = action
        override val filter: Filter get() = filterValue
        override val uid: Uid? get() = uidValue

        /** Properties with the SDK's settings of this process (none before the SDK is initialized). */
        override fun build(): LoginProperties =
            LoginProperties(PassportProcessGlobalComponentProvider.instance?.properties ?: ClientConfigurationImpl(emptyMap()), copy(), tld, returnUrl)

        override fun withTheme(theme: Theme) = apply { this.theme = theme }

        override fun setFilter(filter: Filter) {
            filterValue = filter
        }

        override fun withFilter(filter: Filter) = apply { setFilter(filter) }

        override fun setUid(uid: Uid?) {
            uidValue = uid
        }

        override fun withUid(uid: Uid?) = apply { setUid(uid) }

        override fun setLoginProperties(loginProperties: VerifyResultAction) {
            action = loginProperties
        }

        override fun withVisualProperties(passportVisualProperties: VisualProperties) =
            apply { visualProperties = passportVisualProperties }

        fun setTld(tld: String) = apply { this.tld = tld }

        fun setReturnUrl(returnUrl: String) = apply { this.returnUrl = returnUrl }
    }
}
