package com.yandex.passport.sloth.dependencies

import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.data.RegType
import com.yandex.passport.sloth.data.SlothParams
import org.json.JSONObject

/** What the host app gives sloth sessions: objects of the kinds below (reporter, flags, perform binder), found by kind. */
class SlothDependencies(val dependencies: List<Any>) {
    inline fun <reified T> get(): T = dependencies.filterIsInstance<T>().first()
}

/** What the host tells of the sign-in: its sign-in pages' base [url], its [clientId], and whether phone-only accounts may sign in. */
data class Properties(val url: String, val clientId: String, val isPhonishAllowed: Boolean)

object NeophonishChecker {
    fun isEligible(properties: Properties): Boolean = properties.isPhonishAllowed
}

interface Flags {
    fun getRegType(): RegType

    val isNeophonishEnabled: Boolean
}

/** Where the session's metrics go. */
interface ReporterDelegate {
    fun report(event: SlothEvent)

    fun reportEvent(identifier: String, params: Map<String, String>)

    fun reportError(throwable: Throwable)
}

/** Performs a page's command with the host's means: the session's result it gives, if any. Its failure is the command's error. */
fun interface SlothPerformer {
    suspend fun perform(params: SlothParams, data: JSONObject): SlothResult?
}

/** The host's performers, by command name. */
fun interface SlothPerformBinder {
    fun bind(command: String): SlothPerformer?
}

/** The host commands a kind of session performs (the others are refused). */
class PerformConfiguration(val commands: Set<String>)
