/*
 * Finishes neophonish sign-in once the SMS code is confirmed. The base class verifies the code,
 * then onPhoneConfirmed passes the track and its login to an SmsLoginInteraction. That interaction
 * reports failures to the errors holder it shares with the base. It also receives SuccessHandler,
 * which logs the success and routes the result, and ResendSmsHandler, which asks the base class to
 * send the SMS again.
 */
package com.yandex.passport.internal.ui.domik.sms.neophonishauth

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.SmsLoginInteraction
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase

internal class NeoPhonishAuthViewModel(
    domikLoginHelper: DomikLoginHelper,
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    domikRouter: DomikRouter,
    statefulReporter: DomikStatefulReporter,
    requestSmsUseCase: RequestSmsUseCase<RegTrack>,
) : BaseSmsViewModel<RegTrack>(smsCodeVerificationRequest, requestSmsUseCase) {

    /**
     * The interaction is created once per view model and registered through the base class's
     * track.
     */
    private val interaction: SmsLoginInteraction = track(
        SmsLoginInteraction(
            domikLoginHelper,
            errors,
            SuccessHandler(statefulReporter, domikRouter),
            ResendSmsHandler()
        )
    )

    private inner class ResendSmsHandler : (RegTrack) -> Unit {
        override fun invoke(track: RegTrack) {
            resendSms(track)
        }
    }

    /**
     * A plain nested class that keeps its own reporter and router instead of reading them from the
     * view model. It logs the success event first, then hands the result to the router as a
     * registration result, not an auth result.
     */
    private class SuccessHandler(
        private val statefulReporter: DomikStatefulReporter,
        private val domikRouter: DomikRouter,
    ) : (RegTrack, DomikResult) -> Unit {
        override fun invoke(regTrack: RegTrack, domikResult: DomikResult) {
            statefulReporter.report(StatefulEvent.successNeoPhonishAuth)
            domikRouter.onRegistrationResult(regTrack, domikResult)
        }
    }

    override fun onPhoneConfirmed(track: RegTrack) {
        // This throws if the track has no login, because the interaction needs one to authorize.
        interaction.authorize(track, track.login!!)
    }
}
