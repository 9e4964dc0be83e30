package com.yandex.passport.internal.interaction

import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The end of a lite account's registration (LiteRegRouter's steps): [register] gives the account the data on
 * the track, [login] signs it in as it is; then [onRegistrationSuccess], or [onRegistrationError].
 */
internal class LiteRegInteraction(
    private val domikLoginHelper: DomikLoginHelper,
    private val onRegistrationSuccess: (RegTrack, DomikResult) -> Unit,
    private val onRegistrationError: (RegTrack, Exception) -> Unit,
) : Interaction() {
    fun register(track: RegTrack) = finish(track) { domikLoginHelper.registerLite(track) }

    fun login(track: RegTrack) = finish(track) { domikLoginHelper.loginWithTrackCredentials(track.environment, track.trackId!!) }

    private fun finish(track: RegTrack, signIn: () -> DomikResult) = launch {
        runCatching { withContext(Dispatchers.IO) { signIn() } }
            .fold({ onRegistrationSuccess(track, it) }, { onRegistrationError(track, it as? Exception ?: throw it) })
    }
}
