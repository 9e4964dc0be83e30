package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import mvi.store.ActorList

internal class BouncerMiddlewares(
    private val deleteAccount: DeleteAccountAction,
    private val getClientToken: GetClientTokenAction,
    private val verifyResult: VerifyResultAction,
    private val reportResult: ReportResultActor,
    private val sessionEvents: SessionEventsActor,
    private val route: RouteActor,
    private val runPending: RunPendingActor,
    private val showSloth: ShowSlothActor
) : ActorList<BouncerAction, BouncerState> {
    /**
     * Each injected action appears once here; an action added to the constructor but not to this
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
