/*
 * Runs the relogin step of the sign-in flow. startRelogin hands the track to
 * StartAuthorizationUseCase on the IO dispatcher, along with one callback per outcome it can find.
 * Each callback reports a stateful analytics event and sends the user to a screen through
 * domikRouter. The SMS outcome goes through RequestSmsUseCase and the magic-link outcome through
 * MagicLinkInteraction. The loading flag is written both by a long-lived collector of the use
 * case's state and by several handlers.
 */
package com.yandex.passport.internal.ui.domik.relogin

import androidx.lifecycle.viewModelScope
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.interaction.MagicLinkInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * clientChooser, contextUtils, analyticsHelper and properties are used only to build the
 * MagicLinkInteraction in init.
 */
internal class ReloginViewModel(
    clientChooser: ClientChooser,
    private val domikRouter: DomikRouter,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: LoginProperties,
    private val statefulReporter: DomikStatefulReporter,
    private val requestSmsUseCase: RequestSmsUseCase<AuthTrack>,
    private val startAuthorizationUseCase: StartAuthorizationUseCase
) : DomikBaseViewModel() {
    /**
     * Assigned once in init and passed to the use case as the magicLinkFound callback.
     */
    private val magicLinkInteraction: MagicLinkInteraction

    init {
        // Mirror the authorization use case's progress into the loading state
        viewModelScope.launch {
            // Runs for the lifetime of viewModelScope, so each emitted state overwrites
            // loading, including any false posted by the handlers below.
            startAuthorizationUseCase.state.collect { state ->
                loading.value = state
            }
        }
        // The success and error handlers are passed as bound references, so the interaction calls
        // back into this view model with the lite RegTrack.
        magicLinkInteraction = track(
            MagicLinkInteraction(
                clientChooser,
                contextUtils,
                analyticsHelper,
                properties,
                ::onSendMagicLinkSuccess,
                ::onSendMagicLinkError
            )
        )
    }

    /**
     * Written by startRelogin and read by showPassword, so it holds the flag from the latest
     * startRelogin call; it is false until the first call.
     */
    private var passwordChangeable: Boolean = false

    private fun onCanLiteRegister(newTrack: AuthTrack) {
        statefulReporter.report(StatefulEvent.liteRegistration)
        domikRouter.showLiteAuthTrack(newTrack)
    }

    /**
     * Bound to canNotRegisterFound, so an unknown account shows the identifier screen again with
     * the account.not_found error.
     */
    private fun onCanRegister(newTrack: AuthTrack) {
        statefulReporter.report(StatefulEvent.accountNotFound)
        domikRouter.showIdentifierError(newTrack, UiError("account.not_found"))
    }

    /**
     * The Throwable goes through the base class's errorMapper before being posted to errors.
     */
    private fun onSendMagicLinkError(liteTrack: RegTrack, error: Throwable) {
        errors.postValue(errorMapper.map(error))
    }

    private fun onSendMagicLinkSuccess(liteTrack: RegTrack, isPasswordClientChoosable: Boolean) {
        statefulReporter.report(StatefulEvent.magicLinkSent)
        domikRouter.showLite(liteTrack, false)
    }

    private fun onSocialAuth(newTrack: AuthTrack) {
        domikRouter.showAccountFromTrack(false, newTrack)
    }

    /**
     * Runs on the IO dispatcher. startRelogin calls it with errorCode null and fromBackStack true.
     */
    private fun requestSms(loginTrack: AuthTrack, errorCode: String?, fromBackStack: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            requestSmsUseCase.execute(
                RequestSmsUseCase.Params(
                    loginTrack,
                    errorCode,
                    fromBackStack,
                    onSmsSent = { track: AuthTrack, phoneConfirmationResult: PhoneConfirmationResult ->
                        statefulReporter.report(StatefulEvent.smsSendingSuccess)
                        domikRouter.showSmsAuth(track, phoneConfirmationResult, false)
                    },
                    onPhoneConfirmed = { _ ->
                        if (Logger.isEnabled()) {
                            // When the phone is already confirmed, only a debug line is logged; no
                            // screen change or loading update happens here.
                            Logger.log(LogLevel.DEBUG, message = "phone already confirmed in relogin")
                        }
                    },
                    onError = { error: UiError ->
                        showError(error)
                    },
                    onLoading = { isLoading ->
                        setLoading(isLoading)
                    }
                )
            )
        }
    }

    /**
     * Serves both the password and auto-login outcomes. The choosable flag comes from
     * passwordChangeable.
     */
    private fun showPassword(newTrack: AuthTrack) {
        statefulReporter.report(StatefulEvent.password)
        domikRouter.showPasswordChangeable(newTrack, passwordChangeable)
        // postValue is used because this can run off the main thread inside the IO coroutine. A
        // later emission from the init collector can still replace it.
        loading.postValue(false)
    }

    /**
     * Public, and also passed as onSocialAutoLoginError. It clears loading before routing back to
     * the identifier screen with the given error.
     */
    fun onError(authTrack: AuthTrack, errorCode: UiError) {
        loading.postValue(false)
        statefulReporter.report(StatefulEvent.error)
        domikRouter.showIdentifierError(authTrack, errorCode)
    }

    fun startRelogin(loginTrack: AuthTrack, passwordClientChoosable: Boolean) {
        // Set before the coroutine starts, so showPassword sees the value passed to this call.
        passwordChangeable = passwordClientChoosable
        viewModelScope.launch(Dispatchers.IO) {
            val params = StartAuthorizationUseCase.Params(
                authTrack = loginTrack,
                magicLinkFound = magicLinkInteraction::sendMagicLink,
                smsFound = { newTrack ->
                    requestSms(newTrack, null, true)
                },
                passwordFound = ::showPassword,
                autoLoginFound = ::showPassword,
                canRegisterFound = { newTrack: RegTrack ->
                    domikRouter.showRegistrationTrack(newTrack, false)
                },
                canNotRegisterFound = ::onCanRegister,
                canLiteRegisterFound = ::onCanLiteRegister,
                accountAuthFound = ::onSocialAuth,
                onSocialAutoLoginError = ::onError,
            )
            // Which callback fires depends on what the use case finds for the track. Progress
            // reaches loading through the state collector started in init.
            startAuthorizationUseCase.execute(params)
        }
    }
}
