/*
 * Creates each logout session from a new component built on the process-global graph, passing the
 * uid, the current behaviour and this view model.
 */
package com.yandex.passport.internal.ui.challenge.logout

import com.yandex.passport.api.Uid
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.ui.challenge.ChallengeViewModel

class LogoutViewModel : ChallengeViewModel<LogoutSession>() {

    /**
     * This is read when a session is created, so a later change does not reach an existing
     * session.
     */
    var behaviour: LogoutBehaviour = LogoutBehaviour.DROP_CLIENT_TOKEN

    override fun createSession(uid: Uid): LogoutSession =
        PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
            .createLogoutComponent()
            .uid(uid)
            .behaviour(behaviour)
            .viewModel(this)
            .build()
            .sessionProvider.get()
}
