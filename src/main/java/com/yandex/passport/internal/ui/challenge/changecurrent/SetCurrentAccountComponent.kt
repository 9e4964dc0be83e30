/*
 * Component contract: the builder takes the view model and the uid, and the built component
 * exposes a Provider of SetCurrentAccountSession.
 */
package com.yandex.passport.internal.ui.challenge.changecurrent

import com.yandex.passport.api.Uid
import javax.inject.Provider

internal interface SetCurrentAccountComponent {

    fun getSessionProvider(): Provider<SetCurrentAccountSession>

    interface Builder {
        fun viewModel(viewModel: SetCurrentAccountViewModel): Builder

        fun uid(uid: Uid): Builder

        fun build(): SetCurrentAccountComponent
    }

}
