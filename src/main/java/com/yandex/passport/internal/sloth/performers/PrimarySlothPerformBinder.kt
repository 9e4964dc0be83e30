package com.yandex.passport.internal.sloth.performers

import com.yandex.passport.api.exception.PassportTrackException
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.flags.BooleanFlag
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.SlothLoginResult
import com.yandex.passport.sloth.data.RegType
import com.yandex.passport.sloth.dependencies.Flags
import com.yandex.passport.sloth.dependencies.ReporterDelegate
import com.yandex.passport.sloth.dependencies.SlothPerformBinder
import com.yandex.passport.sloth.dependencies.SlothPerformer
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEvent
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Hands a kind of session's events to the screens that show it (to those collecting [events] meanwhile). */
internal class SlothEventSender<T> {
    private val flow = MutableSharedFlow<T>(extraBufferCapacity = 8)

    fun events(): Flow<T> = flow

    suspend fun send(event: T) = flow.emit(event)
}

/**
 * The SDK's part in sloth sessions: its performers, metrics and flags. The page's `authSuccess`
 * (`data.trackId`: the track the user signed in on) opens the sign-in page of that track, whose
 * session cookie is exchanged for the account, stored in the SDK: the session's login result.
 * The user menu's `userMenuAction` (`data.action`, `data.data`) and a web card's `webCardEvent`
 * (`data.event`, `data.data`) go to their event senders.
 */
internal class PrimarySlothPerformBinder(
    private val okHttpClient: OkHttpClient,
    private val clientChooser: ClientChooser,
    private val authByCookieUseCase: AuthByCookieUseCase,
    private val analyticsTracker: AnalyticsTracker,
    private val flagResolver: FlagResolver,
    private val userMenuEventSender: SlothEventSender<UserMenuEvent>,
    private val webCardEventSender: SlothEventSender<WebCardEvent>,
) : SlothPerformBinder, ReporterDelegate, Flags {
    private val authSuccess = SlothPerformer { params, data ->
        val environment = params.filter.environment
        val trackId = data.getString("trackId")
        val page = clientChooser.getFrontendClient(environment).getAuthorizationUrl(trackId, "").toString()
        val cookie = withContext(Dispatchers.IO) { okHttpClient.newCall(Request.Builder().url(page).build()).execute().use { it.header("Set-Cookie") } }
            ?: throw PassportTrackException(trackId)
        val account = authByCookieUseCase(AuthByCookieUseCase.Params(Cookie(environment, cookie), AnalyticsFromValue.fromAuthorizeByCookie(), trackId))
        SlothLoginResult(account.getOrThrow().uid)
    }

    private val performers = mapOf(
        AUTH_SUCCESS to authSuccess,
        USER_MENU_ACTION to SlothPerformer { _, data ->
            null.also { userMenuEventSender.send(UserMenuEvent.Performed(data.getString("action"), data.optString("data").ifEmpty { null })) }
        },
        WEB_CARD_EVENT to SlothPerformer { _, data -> null.also { webCardEventSender.send(WebCardEvent(data.getString("event"), data.optString("data").ifEmpty { null })) } },
    )

    override fun bind(command: String): SlothPerformer? = performers[command]

    override fun report(event: SlothEvent) = analyticsTracker.report(event.type.eventId, event.params)

    override fun reportEvent(identifier: String, params: Map<String, String>) = analyticsTracker.report(identifier, params)

    override fun reportError(throwable: Throwable) = analyticsTracker.report("sloth_error", mapOf("error" to throwable.toString()))

    /** The SDK registers full (portal) accounts. */
    override fun getRegType() = RegType.Portal

    override val isNeophonishEnabled: Boolean get() = flagResolver.resolve(NEOPHONISH)

    companion object {
        const val AUTH_SUCCESS = "authSuccess"
        const val USER_MENU_ACTION = "userMenuAction"
        const val WEB_CARD_EVENT = "webCardEvent"
        private val NEOPHONISH = BooleanFlag("neophonish_registration", false)
    }
}
