/*
 * Connects a web card sloth session to this ViewModel and relays its output. bind builds the
 * session from the process-global component and the given params, then starts it in the caller's
 * coroutine context. It then copies the session's state and event flows, and the global web card
 * events, into three replaying shared flows that observers read. The relays and the session's
 * close are tied to the caller's job, not to viewModelScope, and bind must run before the session
 * is used.
 */
package com.yandex.passport.internal.ui.sloth.webcard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEvent
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.SlothComponent
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class WebCardSlothViewModel : ViewModel(), CoroutineScope {

    /**
     * Work launched directly on this scope gets viewModelScope's context and is cancelled when the
     * ViewModel is cleared.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    /**
     * With replay = 1, a late subscriber still receives the most recent value, and emit does not
     * suspend while there are no subscribers.
     */
    val commandRequests = MutableSharedFlow<SlothCommandRequest>(replay = 1)
    val results = MutableSharedFlow<SlothResult>(replay = 1)
    val webCardEvents = MutableSharedFlow<WebCardEvent>(replay = 1)

    /**
     * Only bind assigns this, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var session: SlothSession

    suspend fun bind(params: SlothParams): SlothUiState {
        val globalComponent = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()

        session = createSession(globalComponent, params).session
        session.startWithContext(currentCoroutineContext())

        // The relays become children of the caller's job, so that job cannot complete, and close
        // cannot run, while they are still collecting.
        collectEvents(globalComponent)

        // Close the session once the calling coroutine's job completes
        currentCoroutineContext()[Job]?.invokeOnCompletion {
            session.close()
        }

        // The session's bridge is what the caller gets back as the UI state.
        return session.bridge
    }

    private fun createSession(
        globalComponent: PassportProcessGlobalComponent,
        params: SlothParams?
    ): SlothComponent {
        return SlothComponent.builder()
            .params(params)
            .performConfiguration(globalComponent.slothWebCardPerformConfiguration.create())
            .dependencies(globalComponent.slothDependenciesFactory.createDependencies())
            .build()
    }

    private suspend fun collectEvents(
        globalComponent: PassportProcessGlobalComponent
    ) {
        CoroutineScope(currentCoroutineContext()).launch {
            session.stateFlow.collect { commandRequest ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth commandRequest: $commandRequest")
                }
                commandRequests.emit(commandRequest)
            }
        }

        CoroutineScope(currentCoroutineContext()).launch {
            session.eventsFlow.collect { result ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth result: $result")
                }
                results.emit(result)
            }
        }

        CoroutineScope(currentCoroutineContext()).launch {
            // These events come from the global sender, not from this session.
            globalComponent.webCardEventSender.events().collect { event ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New web card event: $event")
                }

                webCardEvents.emit(event)
            }
        }
    }
}
