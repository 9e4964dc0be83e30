/*
 * Component contract for the deletion challenge: the builder takes the view model, the uid and
 * whether a challenge is needed, and the component exposes a Provider of DeleteForeverSession.
 */
package com.yandex.passport.internal.ui.challenge.delete

import com.yandex.passport.api.Uid
import javax.inject.Provider

internal interface DeleteForeverComponent {
    fun getSessionProvider(): Provider<DeleteForeverSession>

    interface Builder {
        fun viewModel(viewModel: DeleteForeverViewModel): Builder

        fun uid(uid: Uid): Builder

        fun isChallengeNeeded(value: Boolean): Builder

        fun build(): DeleteForeverComponent
    }
}
