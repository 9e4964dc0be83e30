package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.RegTrack

/**
 * Registers an account with no login (a neo-phonish one) with the phone number confirmed on the track, its
 * names and its password if it has one: the account goes to [onSuccess], a failure to [target].
 */
internal class PasswordRegistrationInteraction(
    private val helper: DomikLoginHelper,
    private val target: MutableLiveData<UiError>,
    private val onSuccess: (RegTrack, DomikResult) -> Unit,
) : Interaction() {
    fun register(track: RegTrack) = launchCall(target, {
        helper.registerWithPassword(
            track.environment, track.trackId!!, track.password, track.firstName, track.lastName, false, track.mailingSubscription ?: MailingSubscription.NOT_SHOWN,
        )
    }) { onSuccess(track, it) }

    /** Registers without the login and password the page offered. */
    fun skip(track: RegTrack) = register(track.withPassword(null))
}
