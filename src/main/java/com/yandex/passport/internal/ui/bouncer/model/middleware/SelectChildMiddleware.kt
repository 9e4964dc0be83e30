package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.report.reporters.BadgesReporter
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import mvi.store.Middleware

internal class SelectChildMiddleware(
    private val badgesReporter: BadgesReporter,
) : Middleware<BouncerAction> {

    /**
     * Every action that is not a ChildSelected is dropped; each remaining one yields
     * exactly one ChooseSignIn, in upstream order.
     */
    override fun transform(actions: Flow<BouncerAction>): Flow<BouncerAction> {
        return SelectChildFilterFlow(actions).map {
            // Reported once per event, before its update is emitted, with the child's raw uid
            // value and an empty list.
            badgesReporter.reportChildSelected(it.child().uid().value, emptyList())
            // Continues with the login properties pointed at the selected child.
            BouncerAction.ChooseSignIn(
                it.loginProperties().copy(
                    accountToLogin = it.child().uid(),
                    challengeMasterToken = it.child().masterToken(),
                )
            )
        }
    }

    // Passes on only the child selection events of the upstream flow.
    private class SelectChildFilterFlow(
        private val upstream: Flow<BouncerAction>,
    ) : Flow<BouncerAction.ChildSelected> {
        override suspend fun collect(collector: FlowCollector<BouncerAction.ChildSelected>) {
            upstream.collect { action ->
                if (action is BouncerAction.ChildSelected) {
                    collector.emit(action)
                }
            }
        }
    }
}
