package com.yandex.passport.internal.usecase

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.entities.ConfirmMethod
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper

/**
 * Starts a registration with a phone number: on the registration's backend track (made when it has none),
 * the number gets its code by a call, or by SMS when the track asks so; one already confirmed on the
 * track goes on at once. Each outcome goes to the [RegistrationListener].
 */
internal class StartRegistrationUseCase(private val clientChooser: ClientChooser, private val contextUtils: ContextUtils) {
    interface RegistrationListener {
        fun onPhoneConfirmed(regTrack: RegTrack)

        fun onLoadingChanged(isLoading: Boolean)

        fun onError(error: UiError)

        fun onCallRequested(regTrack: RegTrack, result: PhoneConfirmationResult)

        fun onSmsSent(regTrack: RegTrack, result: PhoneConfirmationResult)
    }

    class Params(val regTrack: RegTrack, val phone: String?, val callback: RegistrationListener)

    suspend operator fun invoke(params: Params) {
        val listener = params.callback
        var track = params.regTrack.withPhoneNumber(params.phone ?: params.regTrack.phoneNumber)
        listener.onLoadingChanged(true)
        try {
            val client = clientChooser.getBackendClient(track.environment)
            track = track.withTrackId(track.trackId ?: client.createTrack(TRACK_TYPE, null))
            val byCall = track.authMethod != ConfirmMethod.BY_SMS
            val result = client.requestSmsCode(
                track.trackId!!, track.phoneNumber.orEmpty(), contextUtils.getUiLanguage().language, if (byCall) ConfirmMethod.BY_CALL else ConfirmMethod.BY_SMS,
            )
            if (byCall) listener.onCallRequested(track, result) else listener.onSmsSent(track, result)
        } catch (e: Exception) {
            if (e is NetworkException && e.message == PHONE_CONFIRMED) listener.onPhoneConfirmed(track) else listener.onError(DomikErrorMapper().map(e))
        } finally {
            listener.onLoadingChanged(false)
        }
    }

    private companion object {
        const val TRACK_TYPE = "register"
        const val PHONE_CONFIRMED = "phone.confirmed"
    }
}
