package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper

/**
 * Signs in an account by its login on a registration's track, by the phone number confirmed on it: the
 * account goes to [onSuccess]; while the backend asks the phone's code first, the track goes to
 * [onSmsRequired]; other failures to [target].
 */
internal class SmsLoginInteraction(
    private val helper: DomikLoginHelper,
    private val target: MutableLiveData<UiError>,
    private val onSuccess: (RegTrack, DomikResult) -> Unit,
    private val onSmsRequired: (RegTrack) -> Unit,
) : Interaction() {
    fun authorize(track: RegTrack, login: String) = launchCall(
        target, { helper.authorizeByPhone(track.environment, track.trackId!!, login) },
        { if (it.message == NOT_SIGNED_IN) onSmsRequired(track) else target.value = DomikErrorMapper().map(it) },
    ) { onSuccess(track, it) }

    private companion object {
        const val NOT_SIGNED_IN = "track.not_signed_in"
    }
}
