package com.yandex.passport.sloth.command

import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.Reporter
import com.yandex.passport.sloth.SlothCancelResult
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothError
import com.yandex.passport.sloth.SlothErrorResult
import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.SlothFatalError
import com.yandex.passport.sloth.SlothFinish
import com.yandex.passport.sloth.SlothFinishResult
import com.yandex.passport.sloth.SlothState
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.dependencies.PerformConfiguration
import com.yandex.passport.sloth.dependencies.SlothDependencies
import com.yandex.passport.sloth.dependencies.SlothPerformBinder
import org.json.JSONObject

/**
 * Runs the page's commands. A message is `{"command": NAME, "requestId": ID, "data": {...}}`; the
 * reply is `{"requestId": ID, "status": "ok"}` or `{"requestId": ID, "status": "error", "error": WHY}`.
 * The session's own commands: `ready` (the page is shown), `close` (the host screen is to close),
 * `cancel` (the sign-in is cancelled), `showError` (`data.error`: the error's code), `finish` (the
 * page is done; `data.errors`: its errors, comma-separated, if any), `error` (`data.status`,
 * `data.message`: the page failed) and `fatalError` (the session cannot go on); the others are the
 * host's, performed when the session's configuration has them.
 */
class CommandInterpreter(
    private val params: SlothParams,
    private val configuration: PerformConfiguration,
    private val dependencies: SlothDependencies,
    private val eventSender: EventSender,
    private val reporter: Reporter,
) {
    suspend fun interpret(payload: String): String {
        reporter.report(SlothEvent.MessageReceivedEvent(payload))
        val reply = JSONObject()
        runCatching {
            val message = JSONObject(payload)
            reply.put("requestId", message.opt("requestId"))
            perform(message.getString("command"), message.optJSONObject("data") ?: JSONObject())
        }.onSuccess { reply.put("status", "ok") }.onFailure {
            reporter.reportError(it)
            reply.put("status", "error").put("error", it.message ?: it.toString())
        }
        return reply.toString().also { reporter.report(SlothEvent.MessageSentEvent(it)) }
    }

    private suspend fun perform(command: String, data: JSONObject) {
        when (command) {
            "ready" -> eventSender.send(SlothState.Content)
            "close" -> eventSender.send(SlothCommandRequest.Close)
            "cancel" -> eventSender.send(SlothCancelResult)
            "showError" -> eventSender.send(SlothState.Error(data.optString("error").ifEmpty { null }))
            "finish" -> eventSender.send(data.optString("errors").ifEmpty { null }?.let { SlothFinishResult(SlothError.parseErrors(it)) } ?: SlothFinish)
            "error" -> eventSender.send(SlothErrorResult(data.getString("status"), data.optString("message").ifEmpty { null }))
            "fatalError" -> eventSender.send(SlothFatalError)
            else -> {
                val performer = dependencies.get<SlothPerformBinder>().bind(command)?.takeIf { command in configuration.commands }
                    ?: throw UnsupportedOperationException("command.unsupported: $command")
                performer.perform(params, data)?.let { eventSender.send(it) }
            }
        }
    }
}
