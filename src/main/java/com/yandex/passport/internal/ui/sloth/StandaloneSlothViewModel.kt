/*
 * Builds a sloth session from the process-wide component and connects it to the UI layer. A
 * suspend call to bind creates and starts the session, relays its state flow into commandRequests
 * and its events flow into results, then returns the session's bridge as the UI state. Both shared
 * flows replay their latest value, so a collector that subscribes after an emission still receives
 * it.
 */
package com.yandex.passport.internal.ui.sloth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothComponent
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.SlothSession
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class StandaloneSlothViewModel : ViewModel(), CoroutineScope {

    /**
     * Assigned only in bind, and each call replaces it with a new session.
     */
    private lateinit var session: SlothSession

    val commandRequests = MutableSharedFlow<SlothCommandRequest>(replay = 1)
    val results = MutableSharedFlow<SlothResult>(replay = 1)

    /**
     * Delegates to viewModelScope, so coroutines launched on this view model are cancelled when it
     * is cleared.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    suspend fun bind(params: SlothParams): SlothUiState {
        val globalComponent: PassportProcessGlobalComponent =
            PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        session = SlothComponent.builder()
            .params(params)
            .performConfiguration(globalComponent.slothStandalonePerformConfiguration.configuration())
            .dependencies(globalComponent.slothDependenciesFactory.createDependencies())
            .build()
            .session()

        // The session and its collectors run in the caller's coroutine context, not in the view model scope.
        session.startWithContext(currentCoroutineContext())

        // bind returns without waiting for these collectors, and they stop when the caller's Job
        // is cancelled.
        CoroutineScope(currentCoroutineContext()).launch {
            session.stateFlow.collect {
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth commandRequest: $it")
                }
                // With no subscribers, emit does not suspend and only stores the value for replay.
                commandRequests.emit(it)
            }
        }
        CoroutineScope(currentCoroutineContext()).launch {
            session.eventsFlow.collect {
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth result: $it")
                }
                results.emit(it)
            }
        }

        // Returned while both collectors keep forwarding session output.
        return session.bridge
    }
}
