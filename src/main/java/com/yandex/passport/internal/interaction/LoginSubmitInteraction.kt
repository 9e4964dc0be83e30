/*
 * Registers an account through the helper, which launchCall runs on the IO dispatcher: the result
 * goes to the callback on the main thread, and a failure is mapped by DomikErrorMapper into
 * target.
 */
package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.RegTrack

/** Registers an account with the login and password chosen on the track: the account goes to [callback], a failure to [target]. */
internal class LoginSubmitInteraction(
    private val helper: DomikLoginHelper,
    private val target: MutableLiveData<UiError>,
    private val callback: LoginResultCallback,
) : Interaction() {
    fun interface LoginResultCallback {
        fun onResult(track: RegTrack, result: DomikResult)
    }

    fun submit(track: RegTrack) = launchCall(target, {
        // A missing login, password or name is sent as an empty string and a missing subscription
        // as NOT_SHOWN; a null trackId throws inside launchCall and lands in target.
        helper.registerWithLogin(
            track.environment, track.trackId!!, track.login.orEmpty(), track.password.orEmpty(), track.firstName.orEmpty(), track.lastName.orEmpty(),
            false, track.mailingSubscription ?: MailingSubscription.NOT_SHOWN,
        )
    }) { callback.onResult(track, it) }
}
