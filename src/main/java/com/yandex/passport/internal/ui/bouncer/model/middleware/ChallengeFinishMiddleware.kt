package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.ui.bouncer.model.BouncerNone
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import mvi.store.Middleware

internal class ChallengeFinishMiddleware :
    Middleware<BouncerState> {

    /**
     * Every state that is not a ChallengeFinished is dropped here; each remaining action yields
     * exactly one new state, in upstream order.
     */
    override fun transform(actions: Flow<BouncerState>): Flow<BouncerState> {
        return ChallengeActionFilterFlow(actions).map { actionToState(it) }
    }

    // Passes on only the challenge finish actions of the upstream flow.
    private class ChallengeActionFilterFlow(
        private val upstream: Flow<BouncerState>,
    ) : Flow<BouncerState.ChallengeFinished> {
        override suspend fun collect(collector: FlowCollector<BouncerState.ChallengeFinished>) {
            upstream.collect { action ->
                if (action is BouncerState.ChallengeFinished) {
                    collector.emit(action)
                }
            }
        }
    }

    /**
     * A failed action never reads its result: the bouncer goes back to idle with the none marker
     * instead of switching.
     */
    private fun actionToState(action: BouncerState.ChallengeFinished): BouncerState {
        return if (action.isSuccess()) {
            BouncerState.Finish(action.result())
        } else {
            BouncerState.BouncerStateIdle(BouncerNone.BouncerNoneMarker)
        }
    }
}
