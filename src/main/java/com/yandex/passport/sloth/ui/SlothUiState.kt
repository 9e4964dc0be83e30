package com.yandex.passport.sloth.ui

import com.yandex.passport.common.url.ProcessedUrl
import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.SlothState
import com.yandex.passport.sloth.data.ParamsState
import com.yandex.passport.sloth.url.InitialUrlProvider
import com.yandex.passport.sloth.url.UrlProcessingResult
import kotlinx.coroutines.flow.Flow

/** A session as its screen sees it (SlothSession.bridge). */
interface SlothUiState {
    suspend fun executeCommand(commandPayload: String): String

    fun getState(): Flow<SlothState>

    fun reportEvent(metricaEvent: SlothEvent)

    fun getUrlResults(): Flow<ProcessedUrl>

    fun shouldRetry(): Boolean

    fun processUrl(url: String): UrlProcessingResult

    suspend fun handleUiEvent(event: UiAction)
}

/** What happens on the session's screen. */
sealed class UiAction {
    object PageLoaded : UiAction()
    data class PageError(val errorCode: String?) : UiAction()
    object Retry : UiAction()
}

/** The session's answer to its screen's events: a loaded page is shown, a failed one shows its error, retry loads the first page again. */
class UiEventProcessor(private val eventSender: EventSender, private val initialUrlProvider: InitialUrlProvider, private val paramsState: () -> ParamsState) {
    suspend fun processEvent(event: UiAction) = when (event) {
        UiAction.PageLoaded -> eventSender.send(SlothState.Content)
        is UiAction.PageError -> eventSender.send(SlothState.Error(event.errorCode))
        UiAction.Retry -> initialUrlProvider.provide(paramsState())
    }
}

/** The screen's wishes to its host. */
enum class ProcessEventAction { BACK, CANCEL }

enum class NetworkStatus { Connected, Disconnected }

interface NetworkStatusProvider {
    val statusFlow: Flow<NetworkStatus>
}

/** The session given to a screen ([SlothUi.dispatch]), or rendered on it ([SlothUi.render]). */
class SlothUiEvent(val state: SlothUiState)

class SlothUiStateUpdate(val state: SlothUiState)
