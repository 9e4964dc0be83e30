/*
 * Turns each StartSloth action from the store's action stream into a running Sloth session and
 * reports it back as a Sloth action holding a Started state. transform filters the stream and
 * calls startSloth, which only logs when a Login type meets a disabled feature and then calls
 * actuallyStartSloth. That method creates the session, starts it with the caller's coroutine
 * context and launches two collectors that relay the session's flows to BouncerEvents.
 */
package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.internal.features.Sloth
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.BouncerEvents
import com.yandex.passport.internal.ui.bouncer.model.SlothState
import com.yandex.passport.internal.ui.bouncer.model.sloth.SlothSessionFactory
import com.yandex.passport.logging.DebugLogger
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import mvi.store.Middleware
import kotlin.coroutines.coroutineContext

internal class StartSlothMiddleware(
    private val feature: Sloth,
    private val slothSessionFactory: SlothSessionFactory,
    private val bouncerEvents: BouncerEvents,
) : Middleware<BouncerAction> {

    private suspend fun actuallyStartSloth(params: SlothParams): BouncerAction {
        val session: SlothSession = slothSessionFactory.create(params)
        session.startWithContext(coroutineContext)
        // Forward the session's command requests and results to the bouncer events
        CoroutineScope(coroutineContext).launch {
            session.stateFlow.collect { commandRequest: SlothCommandRequest ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth commandRequest: $commandRequest")
                }
                bouncerEvents.onCommandRequest(commandRequest)
            }
        }
        // Like the launch above, this scope takes its Job from the caller's context, so both
        // collectors are children of the coroutine collecting the transformed flow: they run
        // alongside it, are cancelled with it and do not delay the return below.
        CoroutineScope(coroutineContext).launch {
            session.eventsFlow.collect { result: SlothResult ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth result: $result")
                }
                bouncerEvents.onResult(result)
            }
        }
        // The Started state keeps the original params together with the session's bridge.
        return BouncerAction.Sloth(
            SlothState.Started(
                params = params,
                bridge = session.bridge
            )
        )
    }

    private suspend fun startSloth(action: BouncerAction.StartSloth): BouncerAction {
        // Only a Login type with the feature off is logged; the session is started either way, so
        // this check never blocks the start.
        if (action.params.type is SlothType.Login && !feature.isEnabled) {
            if (DebugLogger.isEnabled()) {
                DebugLogger.log("Trying to start Sloth login with disabled feature")
            }
        }
        return actuallyStartSloth(action.params)
    }

    override fun transform(actions: Flow<BouncerAction>): Flow<BouncerAction> {
        // Every StartSloth action creates and starts its own session; other actions never reach the
        // output.
        return actions.filterIsInstance<BouncerAction.StartSloth>().map { startSloth(it) }
    }
}
