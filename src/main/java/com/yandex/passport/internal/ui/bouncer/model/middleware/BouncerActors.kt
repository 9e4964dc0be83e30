package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import mvi.store.ActorList

internal class BouncerActors(
    private val deleteAccount: DeleteAccountActor,
    private val getClientToken: GetClientTokenActor,
    private val verifyResult: VerifyResultActor,
    private val reportResult: ReportResultActor,
    private val sessionEvents: SessionEventsActor,
    private val route: RouteActor,
    private val runPending: RunPendingActor,
    private val showSloth: ShowSlothActor
) : ActorList<BouncerAction, BouncerState> {
    /**
     * Each injected actor appears once here; an actor added to the constructor but not to this
     * list is never handed to the store.
     */
    override fun get() = listOf(
        deleteAccount,
        getClientToken,
        verifyResult,
        reportResult,
        sessionEvents,
        route,
        runPending,
        showSloth
    )
}
