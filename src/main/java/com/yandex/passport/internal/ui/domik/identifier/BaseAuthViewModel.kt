/*
 * The base of the view models that start a sign-in on a background coroutine. identify hands the
 * track to StartAuthorizationUseCase with one callback for each outcome, and each callback routes,
 * reports or posts an event. The password sign-in and the SMS request start from those callbacks
 * as coroutines of their own, and each one sets loading itself. Subclasses decide what a captcha
 * demand or any other failure leads to.
 */
package com.yandex.passport.internal.ui.domik.identifier

import androidx.lifecycle.viewModelScope
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.BackendException
import com.yandex.passport.internal.network.exception.LoginRequiredException
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.RegistrationRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Signs in by an identifier ([identify]): the backend's start answer picks the next page (password,
 * SMS code, magic link, lite, registration, the account's social network), and a password on the
 * track (from smart lock) signs in at once ([authorizeByPassword]). Subclasses handle a captcha and
 * other failures of the password.
 */
internal abstract class BaseAuthViewModel(
    private val domikLoginHelper: DomikLoginHelper,
    protected val eventReporter: EventReporter,
    clientChooser: ClientChooser,
    protected val flagRepository: FlagResolver,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: LoginProperties,
    protected val statefulReporter: DomikStatefulReporter,
    protected val domikRouter: DomikRouter,
    protected val regRouter: RegistrationRouter,
    authByCookieUseCase: AuthByCookieUseCase,
    private val requestSmsAuthUseCase: RequestSmsUseCase<AuthTrack>,
    requestSmsRegUseCase: RequestSmsUseCase<RegTrack>,
    private val startAuthorizationUseCase: StartAuthorizationUseCase,
) : DomikBaseViewModel() {
    /** The identifier names no account, and none may be registered with it. */
    val accountNotFoundEvent = SingleLiveEvent<AuthTrack>()

    /**
     * authorizeByPassword calls this for every BackendException, whatever its cause. It passes the
     * exception's track id when there is one (else the track's own), the captcha URL or an empty
     * string, and always true.
     */
    abstract fun onCaptchaRequired(authTrack: AuthTrack, captchaUrl: String, isCaptchaRequired: Boolean)

    /**
     * Receives every other failure of the password sign-in, already mapped, and the social
     * auto-login errors from identify.
     */
    abstract fun onAuthError(authTrack: AuthTrack, errorCode: UiError)

    fun identify(track: AuthTrack) {
        // Runs on IO, so the routing callbacks below are called off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // The SMS and auto-login callbacks each start their own coroutine, so
            // setLoading(false) below does not wait for them.
            startAuthorizationUseCase.execute(
                StartAuthorizationUseCase.Params(
                    authTrack = track,
                    magicLinkFound = { domikRouter.showLiteAuthTrack(it) },
                    smsFound = { viewModelScope.launch(Dispatchers.IO) { requestSms(it) } },
                    passwordFound = {
                        statefulReporter.report(StatefulEvent.password)
                        domikRouter.showPassword(it)
                    },
                    autoLoginFound = ::authorizeByPassword,
                    canRegisterFound = { domikRouter.showRegistrationTrack(it) },
                    canNotRegisterFound = { accountNotFoundEvent.postValue(it) },
                    canLiteRegisterFound = { domikRouter.showLiteAuthTrack(it) },
                    accountAuthFound = { domikRouter.showAccountFromTrack(true, it) },
                    onSocialAutoLoginError = ::onAuthError,
                )
            )
            // Set to false once execute returns, even while a launched SMS request or password
            // sign-in is still running and managing loading itself.
            setLoading(false)
        }
    }

    /** Signs in with the password on [track]: the result goes on to its routing. */
    fun authorizeByPassword(track: AuthTrack) {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            // The helper returns a Result. Success reports and routes, and failure is split by the
            // exception's type.
            domikLoginHelper.authorizeByPassword(track)
                .onSuccess { result ->
                    statefulReporter.report(StatefulEvent.authSuccess)
                    // The router gets the track as it was submitted, together with the sign-in
                    // result.
                    domikRouter.onAuthResult(track, result)
                }
                .onFailure { e ->
                    when (e) {
                        is BackendException -> onCaptchaRequired(track.withTrackId(e.trackId ?: track.trackId), e.getCaptchaUrl().orEmpty(), true)
                        is LoginRequiredException -> {
                            statefulReporter.report(StatefulEvent.totpRequired)
                            // A LoginRequiredException means the account also needs a one-time
                            // code, so the password track goes on to the TOTP page.
                            domikRouter.showTotpWithPassword(track)
                        }
                        else -> onAuthError(track, errorMapper.map(e))
                    }
                }
            setLoading(false)
        }
    }

    /**
     * Asks an SMS code for sign-in, passing null and false as shown. A code that was sent opens
     * the SMS page for the track the use case returns. A phone that is already confirmed signs in
     * with the track's credentials at once. runCatching also catches the exception thrown by
     * trackId!!, and that failure goes to onError, which maps it.
     */
    private suspend fun requestSms(track: AuthTrack) = requestSmsAuthUseCase.execute(
        RequestSmsUseCase.Params(
            track, null, false,
            onSmsSent = { t: AuthTrack, result: PhoneConfirmationResult -> domikRouter.showSmsAuth(t, result, true) },
            onPhoneConfirmed = { t: AuthTrack ->
                runCatching { domikLoginHelper.loginWithTrackCredentials(t.environment, t.trackId!!) }
                    .onSuccess { domikRouter.onAuthResult(t, it) }.onFailure(::onError)
            },
            onError = ::showError,
            onLoading = ::setLoading,
        )
    )
}
