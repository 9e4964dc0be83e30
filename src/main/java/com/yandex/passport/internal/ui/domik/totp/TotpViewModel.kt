/*
 * Runs the TOTP submission on the IO dispatcher. On success the result goes to DomikRouter, and on
 * failure to onError, with loading shown while the request runs.
 */
package com.yandex.passport.internal.ui.domik.totp

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Signs in on the track, whose password was right, with the one-time password of its second factor. */
internal class TotpViewModel(private val domikLoginHelper: DomikLoginHelper, private val domikRouter: DomikRouter) : DomikBaseViewModel() {
    fun submitTotp(track: AuthTrack, totp: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // The track must already have a track id. A null id throws inside runCatching and so
            // reaches onError like a failed request.
            runCatching { domikLoginHelper.submitTotp(track.environment, track.trackId!!, totp, null) }
                .onSuccess { domikRouter.onAuthResult(track, it) }
                .onFailure(::onError)
            // runCatching catches every failure, so loading is always turned off after success or
            // failure.
            setLoading(false)
        }
    }
}
