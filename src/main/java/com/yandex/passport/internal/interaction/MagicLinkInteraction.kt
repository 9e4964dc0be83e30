package com.yandex.passport.internal.interaction

import com.yandex.passport.common.Clock
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikResultHolder
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A lite sign-in's magic link, in two forms. The sending one ([sendMagicLink], [sendRequest]) sends it to the
 * track's login (on a track started for the login when it has none): then onSent, or onSendError. The waiting
 * one ([setTrack]) asks the track's status every [POLL_INTERVAL_MS] until the link is opened: then the account
 * signs in (onSuccess, kept in the holder), or, asked to give its data, goes to its registration
 * (onRegistration); a failed ask ends the wait (onError).
 */
internal class MagicLinkInteraction private constructor(
    private val clientChooser: ClientChooser?,
    private val contextUtils: ContextUtils?,
    private val properties: LoginProperties?,
    private val onSent: (RegTrack, Boolean) -> Unit,
    private val onSendError: (RegTrack, Throwable) -> Unit,
    private val statusRequest: MagicLinkStatusRequest?,
    private val domikLoginHelper: DomikLoginHelper?,
    private val holder: DomikResultHolder,
    private val onSuccess: (RegTrack, DomikResult) -> Unit,
    private val onError: (RegTrack, UiError) -> Unit,
    private val onRegistration: (RegTrack) -> Unit,
) : Interaction() {
    constructor(
        statusRequest: MagicLinkStatusRequest, domikLoginHelper: DomikLoginHelper, clock: Clock, holder: DomikResultHolder,
        onSuccess: (RegTrack, DomikResult) -> Unit, onError: (RegTrack, UiError) -> Unit, onRegistration: (RegTrack) -> Unit,
    ) : this(null, null, null, { _, _ -> }, { _, _ -> }, statusRequest, domikLoginHelper, holder, onSuccess, onError, onRegistration)

    constructor(
        clientChooser: ClientChooser, contextUtils: ContextUtils, analyticsHelper: AnalyticsHelper, properties: LoginProperties,
        onSuccess: (RegTrack, Boolean) -> Unit, onError: (RegTrack, Throwable) -> Unit,
    ) : this(clientChooser, contextUtils, properties, onSuccess, onError, null, null, DomikResultHolder(), { _, _ -> }, { _, _ -> }, {})

    private val waitScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var wait: Job? = null

    fun sendMagicLink(track: AuthTrack) = sendRequest(RegTrack.create(track).withLiteAuth(true))

    fun sendRequest(track: RegTrack) = launch {
        runCatching {
            withContext(Dispatchers.IO) {
                val client = clientChooser!!.getBackendClient(track.environment)
                val started = if (track.trackId != null) track else track.withTrackId(
                    client.startAuthorization(
                        checkNotNull(track.login) { "no login" }, false, false, properties!!.getCredentials(track.environment),
                        contextUtils!!.getUiLanguage().language, properties.packageName, null, null,
                    ).trackId
                )
                started to client.sendMagicLink(started.trackId!!, clientChooser.getFrontendClient(track.environment).getUrl()).isRequired
            }
        }.fold({ (sent, isRequired) -> onSent(sent, isRequired) }, { onSendError(track, it) })
    }

    /** Forgets the result a view before got, to wait anew. */
    fun prepare() {
        holder.domikResult = null
    }

    fun setTrack(track: RegTrack) {
        reset()
        if (holder.domikResult == null) wait = waitScope.launch { while (!check(track)) delay(POLL_INTERVAL_MS) }
    }

    fun reset() {
        wait?.cancel()
    }

    /** Asks the track's status once: true when the wait is over. */
    private suspend fun check(track: RegTrack): Boolean {
        val trackId = track.trackId!!
        val status = statusRequest!!.execute(MagicLinkStatusRequest.Params(track.environment, trackId)).getOrElse {
            onError(track, DomikErrorMapper().map(it))
            return true
        }
        val necessity = status.liteDataNecessity
        when {
            !status.isConfirmed -> return false
            necessity != null -> onRegistration(track.withLiteDataRequirements(necessity))
            else -> runCatching { withContext(Dispatchers.IO) { domikLoginHelper!!.loginWithTrackCredentials(track.environment, trackId) } }
                .fold({ holder.domikResult = it; onSuccess(track, it) }, { onError(track, DomikErrorMapper().map(it)) })
        }
        return true
    }

    private companion object {
        const val POLL_INTERVAL_MS = 5000L
    }
}
