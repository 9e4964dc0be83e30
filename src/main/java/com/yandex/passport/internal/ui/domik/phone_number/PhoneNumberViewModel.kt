/*
 * Handles the phone-number step of registration: it either goes straight to lite registration, or
 * runs the start-registration use case on a background coroutine and passes it a listener. Each
 * listener callback either reports an analytics event and then asks the registration router for
 * the next screen (username, call or SMS dialog), or forwards loading and error state to the base
 * view model.
 */
package com.yandex.passport.internal.ui.domik.phone_number

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.RegistrationRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.usecase.StartRegistrationUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PhoneNumberViewModel(
    private val regRouter: RegistrationRouter,
    private val statefulReporter: DomikStatefulReporter,
    private val startRegistrationUseCase: StartRegistrationUseCase
) : DomikBaseViewModel() {

    /**
     * The lite-registration event is reported before routing, so it is recorded even though the
     * screen changes.
     */
    fun proceedLiteRegistration(regTrack: RegTrack) {
        statefulReporter.report(StatefulEvent.liteReg)
        regRouter.showLite(regTrack)
    }

    fun startRegistration(regTrack: RegTrack, phone: String) {
        // Launched in viewModelScope, so the use case is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            startRegistrationUseCase(StartRegistrationUseCase.Params(regTrack, phone, registrationListener))
        }
    }

    /**
     * A property initializer, so it is set during construction, before startRegistration can use
     * it.
     */
    private val registrationListener = object : StartRegistrationUseCase.RegistrationListener {
        override fun onPhoneConfirmed(regTrack: RegTrack) {
            statefulReporter.report(StatefulEvent.phoneConfirmed)
            regRouter.showUsername(regTrack, true)
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            setLoading(isLoading)
        }

        override fun onError(error: UiError) {
            showError(error)
        }

        override fun onCallRequested(regTrack: RegTrack, result: PhoneConfirmationResult) {
            statefulReporter.report(StatefulEvent.callRequested)
            regRouter.showCall(regTrack, result)
        }

        override fun onSmsSent(regTrack: RegTrack, result: PhoneConfirmationResult) {
            statefulReporter.report(StatefulEvent.smsSent)
            regRouter.showSmsDialog(regTrack, result, true)
        }
    }
}
