package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.report.reporters.BadgesReporter
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import mvi.store.Middleware

internal class SelectChildMiddleware(
    private val badgesReporter: BadgesReporter,
) : Middleware<BouncerState> {

    /**
     * Every state that is not a ChildSelected is dropped; each remaining event yields
     * exactly one update, in upstream order.
     */
    override fun transform(actions: Flow<BouncerState>): Flow<BouncerState> {
        return SelectChildFilterFlow(actions).map {
            // Reported once per event, before its update is emitted, with the child's raw uid
            // value and an empty list.
            badgesReporter.reportChildSelected(it.child().uid().value, emptyList())
            // Continues with the login properties pointed at the selected child.
            BouncerState.BouncerStateUpdate(
                it.loginProperties().copy(
                    accountToLogin = it.child().uid(),
                    challengeMasterToken = it.child().masterToken(),
                )
            )
        }
    }

    // Passes on only the child selection events of the upstream flow.
    private class SelectChildFilterFlow(
        private val upstream: Flow<BouncerState>,
    ) : Flow<BouncerState.ChildSelected> {
        override suspend fun collect(collector: FlowCollector<BouncerState.ChildSelected>) {
            upstream.collect { action ->
                if (action is BouncerState.ChildSelected) {
                    collector.emit(action)
                }
            }
        }
    }
}
