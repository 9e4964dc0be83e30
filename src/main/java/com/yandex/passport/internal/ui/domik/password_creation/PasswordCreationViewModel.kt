/*
 * Holds the interactions behind the password-creation screen and connects their results to
 * reporting and routing. One login validator serves both login-checking interfaces the class
 * implements, so this screen and the choose-login page share one instance. A submitted login and
 * password end in onRegistrationSuccess, which reports regSuccess, while the skip path reports
 * successNeoPhonishReg. In both cases the track and result then go to the router. All three
 * interactions are registered through track, and both submitters share the inherited errors
 * holder.
 */
package com.yandex.passport.internal.ui.domik.password_creation

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LoginSubmitInteraction
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.interaction.PasswordRegistrationInteraction
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.chooselogin.BaseChooseLoginFragment
import com.yandex.passport.internal.ui.domik.common.BaseLoginFragment

internal class PasswordCreationViewModel(
    domikLoginHelper: DomikLoginHelper,
    domikRouter: DomikRouter,
    statefulReporter: DomikStatefulReporter,
    loginValidationRequest: LoginValidationRequest,
) : DomikBaseViewModel(), BaseLoginFragment.LoginInteractionProvider, BaseChooseLoginFragment.Provider {
  /**
   * Kept private and exposed only through the two overrides below.
   */
  private val loginValidator = track(LoginValidationInteraction(loginValidationRequest))
  val loginSubmitter = track(
    LoginSubmitInteraction(domikLoginHelper, errors, LoginSubmitInteraction.LoginResultCallback { regTrack, domikResult ->
      onRegistrationSuccess(statefulReporter, domikRouter, regTrack, domikResult)
    })
  )
  /**
   * Unlike loginSubmitter, a success here reports successNeoPhonishReg before routing.
   */
  val passwordSubmitter = track(PasswordRegistrationInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
    statefulReporter.report(StatefulEvent.successNeoPhonishReg)
    domikRouter.onRegistrationResult(regTrack, domikResult)
  })

  override val loginInteraction: LoginValidationInteraction
    get() = loginValidator

  // The choose-login page (ChooseLoginScreen) checks the login the same way.
  override val loginValidationInteraction: LoginValidationInteraction
    get() = loginValidator

  companion object {
    /**
     * Takes its dependencies as arguments, so it reads no state of the view model.
     */
    private fun onRegistrationSuccess(statefulReporter: DomikStatefulReporter,
        domikRouter: DomikRouter,
        regTrack: RegTrack,
        domikResult: DomikResult,
    ) {
      statefulReporter.report(StatefulEvent.regSuccess)
      domikRouter.onRegistrationResult(regTrack, domikResult)
    }
  }
}
