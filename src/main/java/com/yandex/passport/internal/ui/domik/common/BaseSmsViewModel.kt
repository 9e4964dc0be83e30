/*
 * Base view model for screens that confirm a phone by SMS code. resendSms runs the SMS request use
 * case on the IO dispatcher and posts each result to a single-event live data. The use case also
 * receives this view model's onPhoneConfirmed, onError and setLoading. verifyCode hands the code
 * to an SmsCodeVerifier, which writes failures into errors and calls onPhoneConfirmed on success.
 * Both paths pass the current isCodeSent() value.
 */
package com.yandex.passport.internal.ui.domik.common

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.interaction.SmsCodeVerifier
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal abstract class BaseSmsViewModel<T : BaseTrack>(smsCodeVerificationRequest: SmsCodeVerificationRequest,
                                                        private val requestSmsUseCase: RequestSmsUseCase<T>) :
    DomikBaseViewModel(), BaseSmsFragment.Callback<T> {

    /**
     * This is a SingleLiveEvent, so each posted result is meant to be handled once rather than
     * replayed to new observers.
     */
    private val resultLiveData: SingleLiveEvent<PhoneConfirmationResult> = SingleLiveEvent()

    /**
     * This flag is read only through isCodeSent, which subclasses may override.
     */
    private var codeSent: Boolean = false

    private val smsCodeVerifier = track(
        SmsCodeVerifier(
            smsCodeVerificationRequest,
            errors,
            this::onPhoneConfirmed
        )
    )

    /**
     * Subclasses decide what happens once the phone is confirmed. Both the verifier and the resend
     * path call it.
     */
    protected abstract fun onPhoneConfirmed(track: T)

    override fun resendSms(authTrack: T) {
        // The request runs on the IO dispatcher, so the result callback uses postValue rather than
        // setValue.
        viewModelScope.launch(Dispatchers.IO) {
            requestSmsUseCase.execute(
                RequestSmsUseCase.Params<T>(
                    authTrack,
                    null,
                    isCodeSent(),
                    { _, result -> resultLiveData.postValue(result) },
                    this@BaseSmsViewModel::onPhoneConfirmed,
                    this@BaseSmsViewModel::onError,
                    this@BaseSmsViewModel::setLoading
                )
            )
        }
    }

    override fun verifyCode(track: T, code: String) {
        smsCodeVerifier.verify(track, code, isCodeSent())
    }

    override fun getResultLiveData(): SingleLiveEvent<PhoneConfirmationResult> {
        return resultLiveData
    }

    protected open fun isCodeSent(): Boolean {
        return codeSent
    }
}
