package com.yandex.passport.internal.interaction

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.RegTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the magic link of a started sign-in to the account's mail ([sendMagicLink]), to come back to
 * the frontend: [onSuccess] gets the track of the link's wait (and whether the backend had to send
 * it), [onError] the failure.
 */
internal class MagicLinkInteraction(
    private val clientChooser: ClientChooser,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: LoginProperties,
    private val onSuccess: (LiteTrack, Boolean) -> Unit,
    private val onError: (LiteTrack, Throwable) -> Unit,
) : Interaction() {
    fun sendMagicLink(track: AuthTrack) = launch {
        val liteTrack = RegTrack.create(track).withLiteAuth(true)
        withContext(Dispatchers.IO) {
            runCatching {
                clientChooser.getBackendClient(track.environment).sendMagicLink(track.trackId!!, clientChooser.forEnvironment(track.environment).getUrl())
            }
        }.onSuccess { onSuccess(liteTrack, it.isRequired) }.onFailure { onError(liteTrack, it) }
    }
}
