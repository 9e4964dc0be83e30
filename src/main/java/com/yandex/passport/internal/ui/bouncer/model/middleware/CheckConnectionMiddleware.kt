/*
 * Converts each CheckConnection action into a Loading action whose Connection page has its own
 * connection status flow, and drops all other actions. Each action gets a new replay-one flow. A
 * timeout task holding that flow is scheduled on the shared companion timer, and the flow reaches
 * the page through a ConnectionStatusProvider wrapper.
 */
package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.ui.bouncer.loading.ConnectionStatusProvider
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.Pages
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import mvi.store.Middleware

/**
 * Turns every CheckConnection action into a Loading action with a Connection page; other actions
 * are dropped.
 */
internal class CheckConnectionMiddleware : Middleware<BouncerAction> {
    override fun transform(actions: Flow<BouncerAction>): Flow<BouncerAction> {
        return actions
            .filterIsInstance<BouncerAction.CheckConnection>()
            .map { createLoading(it) }
    }

    private fun createLoading(action: BouncerAction.CheckConnection): BouncerAction {
        // A new flow per action keeps pages from sharing a status, and replay = 1 lets a collector
        // that subscribes after the timer fires still receive true.
        val statusFlow = MutableSharedFlow<Boolean>(replay = 1)

        // Only this timer emits a status, and only true, once CONNECTION_TIMEOUT has passed. One
        // timer thread serves every page.
        TIMER.schedule(ConnectionTimeoutTask(statusFlow), CONNECTION_TIMEOUT)

        val page = Pages.Connection(
            action.pending,
            ConnectionStatusSource(statusFlow),
        )
        return BouncerAction.Loading(page)
    }

    private class ConnectionTimeoutTask(private val statusFlow: MutableSharedFlow<Boolean>) : TimerTask() {

        override fun run() {
            // Uses the non-suspending tryEmit because run executes on the timer thread, outside
            // any coroutine.
            statusFlow.tryEmit(true)
        }
    }

    private class ConnectionStatusSource(val statusFlow: MutableSharedFlow<Boolean>) : ConnectionStatusProvider {

        override val connectionStatus: Flow<Boolean> = statusFlow
    }

    private companion object {
        const val CONNECTION_TIMEOUT = 30_000L
        /**
         * Timer(true) runs its thread as a daemon, so pending timeouts do not keep the process
         * alive.
         */
        val TIMER = Timer(true)
    }
}
