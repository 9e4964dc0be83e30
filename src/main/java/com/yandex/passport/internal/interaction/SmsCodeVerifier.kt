package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper

/** Checks the SMS code typed for the track's phone number: a right one goes to [onConfirmed], a wrong one to [target] (the page's errors). */
class SmsCodeVerifier<T : BaseTrack>(
    private val request: SmsCodeVerificationRequest,
    private val target: MutableLiveData<UiError>,
    private val onConfirmed: (T) -> Unit,
) : Interaction() {
    /** [isCodeSent]: whether the page sent the code itself; the backend checks the code either way. */
    fun verify(track: T, code: String, isCodeSent: Boolean = true) = launch {
        request.execute(SmsCodeVerificationRequest.Params(track.environment, checkNotNull(track.trackId) { "no track" }, code.trim()))
            .onSuccess { onConfirmed(track) }
            .onFailure { target.value = DomikErrorMapper().map(it) }
    }
}
