/*
 * Runs one SMS-code request between onLoading(true) and onLoading(false), and the finally block
 * makes that pair hold on every path. A NetworkException whose message is exactly the
 * phone-confirmed marker becomes a success-like callback rather than an error. Every other failure
 * is mapped by DomikErrorMapper into onError. Missing ids are among these failures: checkNotNull
 * throws an IllegalStateException, which the general catch reports.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper

/**
 * Sends a code by SMS to the track's phone number (or [Params.phoneNumber]) on its backend track: the
 * result goes to [Params.onSmsSent]; a phone the track has confirmed already goes to
 * [Params.onPhoneConfirmed]; any other failure to [Params.onError].
 */
internal class RequestSmsUseCase<T : BaseTrack>(private val clientChooser: ClientChooser, private val contextUtils: ContextUtils) {
    class Params<T>(
        val track: T,
        val phoneNumber: String?,
        val isCodeSent: Boolean = false,
        val onSmsSent: (T, PhoneConfirmationResult) -> Unit,
        val onPhoneConfirmed: (T) -> Unit,
        val onError: (UiError) -> Unit,
        val onLoading: (Boolean) -> Unit,
    )

    /**
     * Callbacks run in the caller's coroutine context, because nothing here switches dispatcher.
     */
    suspend fun execute(params: Params<T>) {
        val track = params.track
        params.onLoading(true)
        try {
            // The track id is checked before the phone, so with both missing the error says "no
            // track". A non-null params.phoneNumber wins, and track.phoneNumber is only checked
            // when it is null.
            val result = clientChooser.getBackendClient(track.environment).requestSmsCode(
                checkNotNull(track.trackId) { "no track" }, params.phoneNumber ?: checkNotNull(track.phoneNumber) { "no phone number" },
                contextUtils.getUiLanguage().language,
            )
            // If onSmsSent itself throws, the Exception catch below reports that to onError.
            params.onSmsSent(track, result)
        } catch (e: NetworkException) {
            // This catch must stay before the Exception catch, or that broader one would take
            // every NetworkException and the confirmed-phone case would be lost.
            if (e.message == PHONE_CONFIRMED) params.onPhoneConfirmed(track) else params.onError(DomikErrorMapper().map(e))
        } catch (e: Exception) {
            params.onError(DomikErrorMapper().map(e))
        } finally {
            params.onLoading(false)
        }
    }

    private companion object {
        /**
         * Compared by exact string equality with the exception message.
         */
        const val PHONE_CONFIRMED = "phone.confirmed"
    }
}
