package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.ui.bouncer.model.BouncerEvent
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import mvi.store.ActorList

internal class BouncerMiddlewares(
    private val deleteAccount: DeleteAccountAction,
    private val getClientToken: GetClientTokenAction,
    private val verifyResult: VerifyResultAction,
    private val finishRegistration: FinishRegistrationAction,
    private val processEvent: ProcessEventAction,
    private val route: RouteAction,
    private val restart: RestartAction,
    private val reloginActor: ReloginActor
) : ActorList<BouncerState, BouncerEvent> {
    /**
     * Each injected action appears once here; an action added to the constructor but not to this
     * list is never handed to the store.
     */
    override fun get() = listOf(
        deleteAccount,
        getClientToken,
        verifyResult,
        finishRegistration,
        processEvent,
        route,
        restart,
        reloginActor
    )
}
