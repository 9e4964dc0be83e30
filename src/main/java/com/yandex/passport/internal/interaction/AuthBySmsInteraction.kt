package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Signs in to the account of a track whose phone number the SMS code confirmed: the result to [onSuccess], a failure to [onError]. */
internal class AuthBySmsInteraction(
    private val domikLoginHelper: DomikLoginHelper,
    errors: MutableLiveData<UiError>,
    private val onSuccess: (AuthTrack, DomikResult) -> Unit,
    private val onError: (UiError) -> Unit,
) : Interaction() {
    fun authorize(track: AuthTrack) = launch {
        withContext(Dispatchers.IO) { runCatching { domikLoginHelper.loginWithTrackCredentials(track.environment, track.trackId!!) } }
            .onSuccess { onSuccess(track, it) }
            .onFailure { onError(DomikErrorMapper().map(it)) }
    }
}
