package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.NoChangeMarker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import mvi.store.Middleware

internal class ChallengeFinishMiddleware :
    Middleware<BouncerAction> {

    /**
     * Every action that is not a ChallengeFinished is dropped here; each remaining action yields
     * exactly one new action, in upstream order.
     */
    override fun transform(actions: Flow<BouncerAction>): Flow<BouncerAction> {
        return ChallengeActionFilterFlow(actions).map { nextAction(it) }
    }

    // Passes on only the challenge finish actions of the upstream flow.
    private class ChallengeActionFilterFlow(
        private val upstream: Flow<BouncerAction>,
    ) : Flow<BouncerAction.ChallengeFinished> {
        override suspend fun collect(collector: FlowCollector<BouncerAction.ChallengeFinished>) {
            upstream.collect { action ->
                if (action is BouncerAction.ChallengeFinished) {
                    collector.emit(action)
                }
            }
        }
    }

    /**
     * A failed challenge never reads its result: nothing changes instead of finishing.
     */
    private fun nextAction(action: BouncerAction.ChallengeFinished): BouncerAction {
        return if (action.isSuccess()) {
            BouncerAction.Finish(action.result())
        } else {
            BouncerAction.NoChange(NoChangeMarker.Instance)
        }
    }
}
