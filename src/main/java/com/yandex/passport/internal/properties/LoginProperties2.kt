package com.yandex.passport.internal.properties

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

/** The properties of a sign-in screen, as its [Builder] held them at build(). */
class LoginProperties2 internal constructor(properties: PassportProperties) : PassportProperties by properties {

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
    ) : PassportProperties.PassportPropertiesBuilder {
        override val loginProperties: VerifyResultAction get() = action
        override val filter: Filter get() = filterValue
        override val uid: Uid? get() = uidValue

        override fun build(): PassportProperties = LoginProperties2(copy())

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
    }
}
