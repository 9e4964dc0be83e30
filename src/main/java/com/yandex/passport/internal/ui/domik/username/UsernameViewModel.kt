/*
 * One view model serves both the name page and the suggestions page. submit fetches suggestions
 * for the names and gives RegistrationRouter the password registration and the authorize and
 * not-allowed callbacks, so the router chooses how to go on. authorize starts the SMS login for a
 * chosen login. When that login needs a code, sendSms requests one and hands the result to the
 * router. Backend calls run on the IO dispatcher, and failures go to onError.
 */
package com.yandex.passport.internal.ui.domik.username

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.PasswordRegistrationInteraction
import com.yandex.passport.internal.interaction.SmsLoginInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.RegistrationRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The model of the name page and of the suggested accounts' page: the accounts the backend suggests for the
 * names typed, and the ways on ([RegistrationRouter.processAccountSuggestions]): a registration without a
 * login ([passwordRegistration]), or signing in a suggested account by the phone number ([authorize]).
 */
internal class UsernameViewModel(
    private val clientChooser: ClientChooser,
    domikLoginHelper: DomikLoginHelper,
    private val regRouter: RegistrationRouter,
    domikRouter: DomikRouter,
    statefulReporter: DomikStatefulReporter,
    private val requestSmsUseCase: RequestSmsUseCase<RegTrack>,
) : DomikBaseViewModel() {
    /**
     * Wrapped in track, as smsLogin is. On success the neo-phonish registration event is reported
     * first, then the result is routed.
     */
    val passwordRegistration = track(PasswordRegistrationInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
        statefulReporter.report(StatefulEvent.successNeoPhonishReg)
        domikRouter.onRegistrationResult(regTrack, domikResult)
    })

    /**
     * A successful SMS login goes to onRegistrationResult. When a code is needed, sendSms is
     * called.
     */
    private val smsLogin = track(SmsLoginInteraction(domikLoginHelper, errors, domikRouter::onRegistrationResult, ::sendSms))

    fun submit(regTrack: RegTrack) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            runCatching {
                // The track must have a track id, or the !! throws and the error reaches onError.
                // The last name is passed before the first, and a missing name is sent as an empty
                // string.
                clientChooser.getBackendClient(regTrack.environment)
                    .getAccountSuggestions(regTrack.trackId!!, regTrack.lastName.orEmpty(), regTrack.firstName.orEmpty())
            }.onSuccess { regRouter.processAccountSuggestions(regTrack, it, passwordRegistration, ::authorize, ::onRegistrationNotAllowed) }
                .onFailure(::onError)
            // Runs after success or failure, because runCatching catches every exception.
            setLoading(false)
        }
    }

    /**
     * The login is put on the track before the login starts, so later steps such as sendSms can
     * read it back.
     */
    fun authorize(regTrack: RegTrack, login: String) = smsLogin.authorize(regTrack.withLogin(login), login)

    fun onRegistrationNotAllowed() = showError(UiError(REGISTRATION_NOT_ALLOWED))

    /** The account's sign-in asks the code sent to the phone number: its page. */
    private fun sendSms(regTrack: RegTrack) {
        viewModelScope.launch(Dispatchers.IO) {
            requestSmsUseCase.execute(
                RequestSmsUseCase.Params(regTrack, null, false, regRouter::showNeoPhonishAuthResult, { authorize(it, it.login!!) }, ::onError, ::setLoading),
            )
        }
    }

    companion object {
        /**
         * Error code used when registration is refused, both by submit's routing and by the
         * suggestions page.
         */
        const val REGISTRATION_NOT_ALLOWED = "registration.not_allowed"
    }
}
