/*
 * Runs the call-confirmation step of registration: it checks a code the user types in, and can
 * restart registration so that the code comes by SMS instead. The init block builds two helpers
 * that share the base class's errors. SmsCodeVerifier checks the code and passes a successful
 * track to processSuccessSms. That method either opens the username screen or hands the track to
 * LoginProcess, whose completion reports success and finishes registration through DomikRouter.
 * The SMS restart runs StartRegistrationUseCase on Dispatchers.IO and gets its outcomes through
 * trackListener, and the BaseSmsFragment.Callback overrides forward to these same methods.
 */
package com.yandex.passport.internal.ui.domik.call

import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.AccountType
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.entities.ConfirmMethod
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LoginProcess
import com.yandex.passport.internal.interaction.SmsCodeVerifier
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.RegistrationRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.internal.usecase.StartRegistrationUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The ViewModel for the call confirmation screen
 */
internal class CallConfirmViewModel(
    domikLoginHelper: DomikLoginHelper,
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    domikRouter: DomikRouter,
    private val regRouter: RegistrationRouter,
    private val statefulReporter: DomikStatefulReporter,
    private val startRegistrationUseCase: StartRegistrationUseCase
) : DomikBaseViewModel(), BaseSmsFragment.Callback<RegTrack> {

    /**
     * Holds the result of a requested call for the screen, exposed through getResultLiveData;
     * postValue can be called from any thread, and the use case is started on Dispatchers.IO.
     */
    private val registrationResult = SingleLiveEvent<PhoneConfirmationResult>()

    private val loginProcess: LoginProcess
    private val smsCodeVerification: SmsCodeVerifier<RegTrack>

    /**
     * Receives every outcome of useSmsForConfirm: navigation, loading state, errors and results.
     */
    private val trackListener = object : StartRegistrationUseCase.RegistrationListener {
        // Both this path and processSuccessSms report the username event before opening the
        // username screen.
        override fun onPhoneConfirmed(regTrack: RegTrack) {
            statefulReporter.report(StatefulEvent.username)
            regRouter.showUsername(regTrack)
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            setLoading(isLoading)
        }

        override fun onError(error: UiError) {
            showError(error)
        }

        // Only this outcome reaches registrationResult; a sent SMS instead opens the SMS dialog
        // below.
        override fun onCallRequested(regTrack: RegTrack, result: PhoneConfirmationResult) {
            registrationResult.postValue(result)
        }

        override fun onSmsSent(regTrack: RegTrack, smsCodeSendingResult: PhoneConfirmationResult) {
            statefulReporter.report(StatefulEvent.smsSent)
            regRouter.showSmsDialog(regTrack, smsCodeSendingResult, true)
        }
    }

    /**
     * Both helpers are assigned here before any public method can run, so processSuccessSms can
     * always use loginProcess.
     */
    init {
        loginProcess = track(
            LoginProcess(
                domikLoginHelper,
                errors,
                { regTrack, domikResult ->
                    statefulReporter.report(StatefulEvent.successPhonishAuth)
                    domikRouter.onRegistrationFinished(regTrack, domikResult)
                })
        )
        smsCodeVerification = track(
            SmsCodeVerifier(
                smsCodeVerificationRequest,
                errors,
                this::processSuccessSms
            )
        )
    }

    /**
     * For example, a lite track goes to login; a non-lite track whose filter includes PHONISH also
     * goes to login; a non-lite track without PHONISH goes to the username screen.
     */
    private fun processSuccessSms(regTrack: RegTrack) {
        // Neither a lite registration nor a phonish account is allowed: ask for a username
        if (!regTrack.isLite && !regTrack.properties.filter.contains(AccountType.PHONISH)) {
            statefulReporter.report(StatefulEvent.username)
            regRouter.showUsername(regTrack, false)
        } else {
            loginProcess.processRegTrack(regTrack)
        }
    }

    /**
     * Restarts registration with SMS as the auth method and the track's phone number.
     * Outcomes come back through trackListener.
     */
    fun useSmsForConfirm(regTrack: RegTrack) {
        // The same track is reused with its confirm method switched to BY_SMS and its own phone
        // number, so only the delivery channel changes.
        viewModelScope.launch(Dispatchers.IO) {
            startRegistrationUseCase(
                StartRegistrationUseCase.Params(
                    regTrack = regTrack.withAuthMethod(ConfirmMethod.BY_SMS),
                    phone = regTrack.phoneNumber,
                    callback = trackListener
                )
            )
        }
    }

    /**
     * Success continues in processSuccessSms; failures are published by the verifier through the
     * shared errors.
     */
    fun confirmWithCode(regTrack: RegTrack, code: String) {
        smsCodeVerification.verify(regTrack, code)
    }

    // The SMS-code page of the registration (SmsScreen) asks the same: a new code comes by SMS.
    override fun resendSms(track: RegTrack) = useSmsForConfirm(track)

    /**
     * The SMS-code screen's verify path leads to the same verifier as this screen.
     */
    override fun verifyCode(track: RegTrack, code: String) = confirmWithCode(track, code)

    override fun getResultLiveData() = registrationResult

}
