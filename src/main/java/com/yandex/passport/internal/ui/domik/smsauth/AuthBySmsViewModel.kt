/*
 * Finishes sign-in by SMS on an AuthTrack. When the base class reports the phone confirmed, it
 * logs that event and asks AuthBySmsInteraction to authorize. On success, onSuccessAuth logs the
 * event and routes the track and result as an auth result. Failures from the interaction go
 * through ErrorHandler into the same errors holder the base class uses.
 */
package com.yandex.passport.internal.ui.domik.smsauth

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.AuthBySmsInteraction
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase

internal class AuthBySmsViewModel(
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    domikLoginHelper: DomikLoginHelper,
    private val domikRouter: DomikRouter,
    private val statefulReporter: DomikStatefulReporter,
    requestSmsUseCase: RequestSmsUseCase<AuthTrack>,
) : BaseSmsViewModel<AuthTrack>(smsCodeVerificationRequest, requestSmsUseCase) {

    private val interaction: AuthBySmsInteraction = track(
        AuthBySmsInteraction(
            domikLoginHelper,
            errors,
            ::onSuccessAuth,
            ErrorHandler()
        )
    )

    private inner class ErrorHandler : (UiError) -> Unit {

        override fun invoke(value: UiError) {
            // The failure goes into the shared errors holder, so the screen shows it like any
            // other error.
            errors.postValue(value)
        }
    }

    private fun onSuccessAuth(track: AuthTrack, domikResult: DomikResult) {
        statefulReporter.report(StatefulEvent.authSuccessBySms)
        domikRouter.onAuthResult(track, domikResult)
    }

    /**
     * Returns true without checking anything, while the neophonish view model keeps the base
     * behaviour.
     */
    override fun isCodeSent(): Boolean {
        return true
    }

    override fun onPhoneConfirmed(track: AuthTrack) {
        // The confirmation is logged before authorizing, so it is recorded even if authorization
        // then fails.
        statefulReporter.report(StatefulEvent.phoneIsConfirmed)
        interaction.authorize(track)
    }
}
