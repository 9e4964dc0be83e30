/*
 * Runs SMS requests and login for the lite registration phone screen. requestSms runs the SMS use
 * case on the IO dispatcher and routes each outcome. A sent SMS goes to the SMS step, and a
 * confirmed phone goes to continuing or finishing registration. Errors and loading flags go to the
 * base view model. One login interaction serves both performLogin and the router after phone
 * confirmation.
 */
package com.yandex.passport.internal.ui.domik.litereg.phone

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LiteRegInteraction
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LiteRegPhoneNumberViewModel(
    domikLoginHelper: DomikLoginHelper,
    private val liteRegRouter: LiteRegRouter,
    private val statefulReporter: DomikStatefulReporter,
    private val requestSmsUseCase: RequestSmsUseCase<RegTrack>
) : DomikBaseViewModel() {
    /**
     * On success, regSuccess is reported before the router finishes registration with the track
     * and the result. Failures are mapped through errorMapper and posted to errors.
     */
    private val loginInteraction = track(LiteRegInteraction(domikLoginHelper, { track, it ->
        statefulReporter.report(StatefulEvent.regSuccess)
        liteRegRouter.finishRegistration(track, it)
    }) { _, e -> errors.postValue(errorMapper.map(e)) })

    fun requestSms(track: RegTrack, phone: String?) {
        // The request is launched in viewModelScope, so clearing the view model cancels it.
        viewModelScope.launch(Dispatchers.IO) {
            requestSmsUseCase.execute(
                params = RequestSmsUseCase.Params(
                    track = track,
                    phoneNumber = phone,
                    onSmsSent = { trackWithAllowedPhone, phoneConfirmationResult ->
                        statefulReporter.report(StatefulEvent.smsSent)
                        liteRegRouter.showSmsStep(trackWithAllowedPhone, phoneConfirmationResult)
                    },
                    onPhoneConfirmed = {
                        statefulReporter.report(StatefulEvent.phoneConfirmed)
                        liteRegRouter.continueOrFinishRegistration(it, loginInteraction)
                    },
                    onError = { showError(it) },
                    onLoading = { updateLoading(it) }
                )
            )
        }
    }

    fun performLogin(track: RegTrack) {
        // This is the same interaction the router receives after phone confirmation, so skipping
        // gets the same success reporting and error handling.
        loginInteraction.login(track)
    }
}
