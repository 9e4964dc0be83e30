/*
 * Handles the password step of sign-in by reusing the shared authorization flow of
 * BaseAuthViewModel and changing how two of its outcomes reach the screen. A captcha demand is
 * first recorded with the stateful reporter and then handed to the router, which shows the captcha
 * page for the given track. An authorization error is only published through the inherited errors
 * holder, and no navigation happens for it.
 */
package com.yandex.passport.internal.ui.domik.password

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.RegistrationRouter
import com.yandex.passport.internal.ui.domik.identifier.BaseAuthViewModel
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase

/**
 * All dependencies go unchanged to BaseAuthViewModel; only the captcha and error callbacks differ
 * here.
 */
internal class PasswordAuthViewModel(
    domikLoginHelper: DomikLoginHelper,
    eventReporter: EventReporter,
    clientChooser: ClientChooser,
    flagRepository: FlagResolver,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: LoginProperties,
    statefulReporter: DomikStatefulReporter,
    domikRouter: DomikRouter,
    regRouter: RegistrationRouter,
    authByCookieUseCase: AuthByCookieUseCase,
    requestSmsAuthUseCase: RequestSmsUseCase<AuthTrack>,
    requestSmsRegUseCase: RequestSmsUseCase<RegTrack>,
    startAuthorizationUseCase: StartAuthorizationUseCase,
) : BaseAuthViewModel(
    domikLoginHelper, eventReporter, clientChooser, flagRepository, contextUtils, analyticsHelper, properties, statefulReporter,
    domikRouter, regRouter, authByCookieUseCase, requestSmsAuthUseCase, requestSmsRegUseCase, startAuthorizationUseCase,
) {

  /**
   * Reaching this callback is enough to open the captcha page; the router gets the track together
   * with the captcha URL.
   */
  override fun onCaptchaRequired(authTrack: AuthTrack, captchaUrl: String, isCaptchaRequired: Boolean) {
    // The captchaRequired event is reported before navigating, so it is recorded even if showing
    // the captcha page fails.
    statefulReporter.report(StatefulEvent.captchaRequired)
    domikRouter.showCaptcha(authTrack, captchaUrl)
  }

  override fun onAuthError(authTrack: AuthTrack, errorCode: UiError) {
    // The track is not used here; only the error code is published, and the user stays on the
    // current screen.
    errors.postValue(errorCode)
  }
}
