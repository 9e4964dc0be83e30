package com.yandex.passport.sloth

import com.yandex.passport.api.Uid
import com.yandex.passport.common.url.ProcessedUrl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** What a session asks of its host screen. */
sealed class SlothCommandRequest {
    object Close : SlothCommandRequest()
}

/** How a session ended. */
sealed class SlothResult

/** The page signed in to [uid], stored by the host. */
data class SlothLoginResult(val uid: Uid) : SlothResult()

object SlothCancelResult : SlothResult()

/** What the session's screen shows: the page loading, the page, or an error. */
sealed class SlothState {
    object Loading : SlothState()
    object Content : SlothState()
    data class Error(val errorCode: String?) : SlothState()
}

/** The session's outputs: its screen state, the URLs to load, its requests to the host and its results. */
class EventSender {
    private val states = MutableStateFlow<SlothState>(SlothState.Loading)
    private val urls = MutableSharedFlow<ProcessedUrl>(replay = 1)
    private val commandRequests = MutableSharedFlow<SlothCommandRequest>(extraBufferCapacity = 8)
    private val results = MutableSharedFlow<SlothResult>(extraBufferCapacity = 8)

    fun states(): Flow<SlothState> = states

    fun processedUrls(): Flow<ProcessedUrl> = urls

    fun commandRequests(): Flow<SlothCommandRequest> = commandRequests

    fun results(): Flow<SlothResult> = results

    fun send(state: SlothState) {
        states.value = state
    }

    suspend fun send(url: ProcessedUrl) = urls.emit(url)

    suspend fun send(request: SlothCommandRequest) = commandRequests.emit(request)

    suspend fun send(result: SlothResult) = results.emit(result)
}
