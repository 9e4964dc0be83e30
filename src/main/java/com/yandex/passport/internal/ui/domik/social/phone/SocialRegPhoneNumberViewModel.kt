package com.yandex.passport.internal.ui.domik.social.phone

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import com.yandex.passport.internal.ui.domik.social.SocialRegTrack
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.launch
import uh.c1_2

internal class SocialRegPhoneNumberViewModel(private val socialRegRouter: SocialRegRouter, private val statefulReporter: DomikStatefulReporter, private val requestSmsUseCase: RequestSmsUseCase<SocialRegTrack>) : DomikBaseViewModel() {
    fun requestSms(track: SocialRegTrack, phoneNumber: String?) {
        // Launched in viewModelScope, so it is cancelled when this view model is cleared.
        viewModelScope.launch(c1_2.b()) {
            // One callback opens SMS confirmation after the code is sent. The other finishes phone
            // confirmation directly. Each reports its own event first, and errors and loading
            // state go to the base handlers.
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
