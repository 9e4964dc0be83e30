/*
 * Builds a sloth session set up for the user menu and relays its command requests, results and
 * user-menu events into shared flows that the UI can observe. bind takes its configuration and
 * dependencies from the process-global component, starts the session, launches three collectors
 * and ties closing the session to the caller's job. The view model's own scope only serves as its
 * coroutine context.
 */
package com.yandex.passport.internal.ui.sloth.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEvent
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothComponent
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

public class UserMenuViewModel : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext

    /**
     * With replay = 1, a subscriber that arrives late still receives the latest command request.
     */
    public val commandRequests: MutableSharedFlow<SlothCommandRequest> = MutableSharedFlow(replay = 1)

    public val slothResults: MutableSharedFlow<SlothResult> = MutableSharedFlow(replay = 1)

    /**
     * With no replay and no buffer, any event emitted while nobody collects is dropped.
     */
    public val userMenuEvents: MutableSharedFlow<UserMenuEvent> = MutableSharedFlow()

    // Collectors and the session run in the caller's coroutine context, not in the view model's scope.
    public suspend fun bind(params: SlothParams): SlothUiState {
        val component: PassportProcessGlobalComponent =
            PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()

        val builder = SlothComponent.builder().params(params)
                .performConfiguration(component.slothUserMenuPerformConfiguration.create())
                .dependencies(component.slothDependenciesFactory.createDependencies())

        val session = builder.build().session()

        val events = component.userMenuEventSender.events()
        // The new scope shares the caller's Job, so this collector is a child of the caller and is
        // cancelled along with it.
        CoroutineScope(kotlin.coroutines.coroutineContext).launch {
            events.collect { event ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New user menu event: $event")
                }

                userMenuEvents.emit(event)
            }
        }

        session.startWithContext(kotlin.coroutines.coroutineContext)

        val commandRequestFlow = session.stateFlow
        CoroutineScope(kotlin.coroutines.coroutineContext).launch {
            commandRequestFlow.collect { slothCommandRequest ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth commandRequest: $slothCommandRequest")
                }

                commandRequests.emit(slothCommandRequest)
            }
        }

        val eventFlow = session.eventsFlow
        CoroutineScope(kotlin.coroutines.coroutineContext).launch {
            eventFlow.collect { slothEvent ->
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "New sloth result: $slothEvent")
                }

                slothResults.emit(slothEvent)
            }
        }

        // When the caller's job completes or is cancelled, the session is closed. If the caller's
        // context holds no Job, nothing here closes the session.
        kotlin.coroutines.coroutineContext[Job]?.invokeOnCompletion {
            session.close()
        }

        // The caller receives the bridge as the UI state to render.
        return session.bridge
    }
}
