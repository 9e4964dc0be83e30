/*
 * Requests an SMS for phone confirmation during social registration, running the use case in
 * viewModelScope on the IO dispatcher. The routing lambdas go through SocialRegRouter: one reports
 * smsSent and opens SMS confirmation, and the other reports phoneConfirmed and finishes phone
 * confirmation. The base view model's onError and setLoading are handed over as the error and
 * loading handlers.
 */
package com.yandex.passport.internal.ui.domik.social.phone

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SocialRegPhoneNumberViewModel(private val socialRegRouter: SocialRegRouter, private val statefulReporter: DomikStatefulReporter, private val requestSmsUseCase: RequestSmsUseCase<SocialAuthTrack>) : DomikBaseViewModel() {
    fun requestSms(track: SocialAuthTrack, phoneNumber: String?) {
        // Using viewModelScope ties the request to the view model's lifetime, and Dispatchers.IO
        // keeps the network work off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // Arguments are positional, so their order must match the Params constructor exactly.
            requestSmsUseCase.execute(RequestSmsUseCase.Params(
                track, phoneNumber, false,
                { t, r ->
                    statefulReporter.report(StatefulEvent.smsSent)
                    socialRegRouter.showSmsConfirmation(t, r) },
                { t ->
                    statefulReporter.report(StatefulEvent.phoneConfirmed)
                    socialRegRouter.finishPhoneConfirmation(t, false) },
                ::onError,
                ::setLoading))
        }
    }
}
