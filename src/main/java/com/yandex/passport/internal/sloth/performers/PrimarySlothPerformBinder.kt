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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The SDK's part in sloth sessions: its performers, metrics and flags. The page's `authSuccess`
 * (`data.trackId`: the track the user signed in on) opens the sign-in page of that track, whose
 * session cookie is exchanged for the account, stored in the SDK: the session's login result.
 */
internal class PrimarySlothPerformBinder(
    private val okHttpClient: OkHttpClient,
    private val clientChooser: ClientChooser,
    private val authByCookieUseCase: AuthByCookieUseCase,
    private val analyticsTracker: AnalyticsTracker,
    private val flagResolver: FlagResolver,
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

    override fun bind(command: String): SlothPerformer? = if (command == AUTH_SUCCESS) authSuccess else null

    override fun report(event: SlothEvent) = analyticsTracker.report(event.type.eventId, event.params)

    override fun reportEvent(identifier: String, params: Map<String, String>) = analyticsTracker.report(identifier, params)

    override fun reportError(throwable: Throwable) = analyticsTracker.report("sloth_error", mapOf("error" to throwable.toString()))

    /** The SDK registers full (portal) accounts. */
    override fun getRegType() = RegType.Portal

    override val isNeophonishEnabled: Boolean get() = flagResolver.resolve(NEOPHONISH)

    companion object {
        const val AUTH_SUCCESS = "authSuccess"
        private val NEOPHONISH = BooleanFlag("neophonish_registration", false)
    }
}
