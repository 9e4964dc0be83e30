/*
 * Backs the social choose-login screen with two interactions, each registered through track():
 * loginInteraction registers an account with the chosen login, and loginValidationInteraction,
 * required by BaseChooseLoginFragment.Provider, validates logins through the injected request.
 * Registration outcomes arrive through one callback object. Errors are mapped by errorMapper and
 * posted to errors. Success reports regSuccess and passes the track and result to
 * DomikRouter.onSocialResult.
 */
package com.yandex.passport.internal.ui.domik.social.chooselogin

import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.interaction.LoginInteraction
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.chooselogin.BaseChooseLoginFragment
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase

internal class SocialRegChooseLoginViewModel(
    loginController: LoginController,
    clientChooser: ClientChooser,
    domikRouter: DomikRouter,
    statefulReporter: DomikStatefulReporter,
    suggestedLanguageUseCase: SuggestedLanguageUseCase,
    loginValidationRequest: LoginValidationRequest
) : DomikBaseViewModel(), BaseChooseLoginFragment.Provider {
    /**
     * Declared before loginInteraction on purpose, because Kotlin runs property initializers in
     * declaration order; moved below it, the callback would still be null when passed to
     * LoginInteraction.
     */
    private val callback: LoginInteraction.Callback = object : LoginInteraction.Callback {
        override fun onError(exception: Exception) {
            errors.postValue(errorMapper.map(exception))
        }

        override fun onSuccess(regTrack: SocialAuthTrack, domikResult: DomikResult) {
            statefulReporter.report(StatefulEvent.regSuccess)
            // Hands the finished social result to the general Domik router, not the social
            // registration router.
            domikRouter.onSocialResult(regTrack, domikResult)
        }
    }

    val loginInteraction: LoginInteraction =
        track(LoginInteraction(loginController, clientChooser, callback, suggestedLanguageUseCase))

    override val loginValidationInteraction =
        track(LoginValidationInteraction(loginValidationRequest))
}
