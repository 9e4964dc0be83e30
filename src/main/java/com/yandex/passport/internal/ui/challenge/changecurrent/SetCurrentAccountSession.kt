/*
 * Each createSession call builds a component from the process component, giving it the uid. That
 * component's provider makes a session that runs the challenge and switches the current account
 * only when the challenge passes.
 */
package com.yandex.passport.internal.ui.challenge.changecurrent

import com.yandex.passport.api.Uid
import com.yandex.passport.internal.account.CurrentAccountTracker
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.ui.challenge.ChallengeActivityComponent
import com.yandex.passport.internal.ui.challenge.ChallengeConfig
import com.yandex.passport.internal.ui.challenge.ChallengeSession
import com.yandex.passport.internal.ui.challenge.ChallengeViewModel
import javax.inject.Provider

internal typealias SetCurrentAccountConfig = ChallengeConfig<SetCurrentAccountActivity>

/** The set-current-account screen's view model. */
internal class SetCurrentAccountViewModel : ChallengeViewModel<SetCurrentAccountSession>() {
    // Each call builds a new component and a new session.
    override fun createSession(uid: Uid) =
        getPassportProcessGlobalComponent().createSetCurrentAccountComponent().viewModel(this).uid(uid).build().getSessionProvider().get()
}

/** Makes [uid] the current account once its user has passed the challenge. */
internal class SetCurrentAccountSession(private val tracker: CurrentAccountTracker, private val uid: Uid) : ChallengeSession {
    /**
     * Because && short-circuits, switchUid runs only after the challenge returns true, and the
     * result is then true. A failed challenge returns false and leaves the current account as it
     * was.
     */
    override suspend fun perform(challenge: suspend () -> Boolean) = challenge() && true.also { tracker.switchUid(uid) }
}

internal class SetCurrentAccountComponentBuilder(private val tracker: CurrentAccountTracker) : SetCurrentAccountComponent.Builder {
    /**
     * This must be set through uid() before the provider's get() runs, or reading it throws.
     */
    private lateinit var uid: Uid

    /**
     * The view model is not kept. The builder comes back unchanged.
     */
    override fun viewModel(viewModel: SetCurrentAccountViewModel) = this

    override fun uid(uid: Uid) = apply { this.uid = uid }

    override fun build() = object : SetCurrentAccountComponent {
        // The uid is read when get() runs, and each get() makes a new session.
        override fun getSessionProvider() = Provider { SetCurrentAccountSession(tracker, uid) }
    }
}
