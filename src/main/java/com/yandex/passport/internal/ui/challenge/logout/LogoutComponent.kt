package com.yandex.passport.internal.ui.challenge.logout

import com.yandex.passport.api.Uid
import javax.inject.Provider

/**
 * Defines the scope for one logout: the builder takes the uid, behaviour and owning view model,
 * and the built component supplies sessions through a provider.
 */
interface LogoutComponent {
    val sessionProvider: Provider<LogoutSession>

    interface LogoutComponentBuilder {
        fun uid(uid: Uid): LogoutComponentBuilder
        fun behaviour(behaviour: LogoutBehaviour): LogoutComponentBuilder
        fun viewModel(viewModel: LogoutViewModel): LogoutComponentBuilder
        fun build(): LogoutComponent
    }
}
