package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack

/** Registers a phonish account with the phone number confirmed on the track: the account goes to [onSuccess], a failure to [target]. */
internal class LoginProcess(
    private val helper: DomikLoginHelper,
    private val target: MutableLiveData<UiError>,
    private val onSuccess: (RegTrack, DomikResult) -> Unit,
) : Interaction() {
    fun processRegTrack(track: RegTrack) =
        launchCall(target, { helper.registerPhonish(track.environment, track.trackId!!, track.phoneNumber!!) }) { onSuccess(track, it) }
}
