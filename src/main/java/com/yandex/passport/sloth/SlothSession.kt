/*
 * Ties one sign-in web session together. The bridge gives the UI layer command execution, state
 * and URL flows, URL checks, retry policy and UI event handling, logging several of these to the
 * reporter. start reports the session variant and requests the initial URL. startWithContext first
 * restarts the coroutine scope under the caller's job, and close cancels that scope.
 */
package com.yandex.passport.sloth

import com.yandex.passport.common.Disposable
import com.yandex.passport.common.url.ProcessedUrl
import com.yandex.passport.sloth.command.CommandInterpreter
import com.yandex.passport.sloth.data.ParamsState
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiState
import com.yandex.passport.sloth.ui.UiAction
import com.yandex.passport.sloth.ui.UiEventProcessor
import com.yandex.passport.sloth.url.InitialUrlProvider
import com.yandex.passport.sloth.url.UrlProcessingResult
import com.yandex.passport.sloth.url.UrlProcessor
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

class SlothSession(
    val params: SlothParams,
    private val commandInterpreter: CommandInterpreter,
    private val eventSender: EventSender,
    private val urlProcessor: UrlProcessor,
    private val coroutineScope: SlothCoroutineScope,
    private val initialUrlProvider: InitialUrlProvider,
    private val uiEventProcessor: UiEventProcessor,
    private val reporter: Reporter,
) : Disposable {

    val bridge: SlothUiState = object : SlothUiState {
        override suspend fun executeCommand(commandPayload: String): String {
            return commandInterpreter.interpret(commandPayload)
        }

        override fun getState(): Flow<SlothState> {
            return eventSender.states()
        }

        override fun reportEvent(metricaEvent: SlothEvent) {
            reporter.report(metricaEvent)
        }

        override fun getUrlResults(): Flow<ProcessedUrl> {
            return eventSender.processedUrls()
        }

        // Retry is allowed only for a single-params state whose settings permit it; any other
        // state returns false.
        override fun shouldRetry(): Boolean {
            return if (params.paramsState() is ParamsState.Single) {
                (params.paramsState() as ParamsState.Single).settings().isRetryAllowed()
            } else {
                false
            }
        }

        override fun processUrl(url: String): UrlProcessingResult {
            // The result is reported together with the checked URL and then returned unchanged.
            return urlProcessor.process(url).also {
                reporter.report(
                    SlothEvent.CheckUrlEvent(
                        url = url,
                        result = it,
                    )
                )
            }
        }

        override suspend fun handleUiEvent(event: UiAction) {
            // Reporting comes before processing, so the event is logged even if the processor
            // throws.
            reporter.report(SlothEvent.UiEvent(event))
            uiEventProcessor.processEvent(event)
        }
    }

    /**
     * Both flows are fetched from the event sender on every access rather than cached here.
     */
    val stateFlow: Flow<SlothCommandRequest>
        get() = eventSender.commandRequests()

    val eventsFlow: Flow<SlothResult>
        get() = eventSender.results()

    suspend fun start() {
        val paramsState = params.paramsState()
        reporter.report(SlothEvent.SessionStartEvent(variant = paramsState.variant))
        initialUrlProvider.provide(paramsState)
    }

    suspend fun startWithContext(coroutineContext: CoroutineContext) {
        // Restarting first cancels any job from a previous run and attaches the new job to the
        // caller's context before the initial URL is requested.
        coroutineScope.restart(coroutineContext)
        start()
    }

    override fun close() {
        coroutineScope.close()
    }
}
