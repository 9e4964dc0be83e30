/*
 * Backs the social choose-password screen with one LoginInteraction, passwordInteraction,
 * registered through track(). Registration outcomes flow through a private callback. Errors are
 * mapped by errorMapper and posted to errors. Success reports regSuccess and then gives the track
 * and result to SocialRegRouter.routeResult.
 */
package com.yandex.passport.internal.ui.domik.social.choosepassword

import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.interaction.LoginInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase

internal class SocialRegChoosePasswordViewModel(
    loginController: LoginController,
    clientChooser: ClientChooser,
    socialRegRouter: SocialRegRouter,
    statefulReporter: DomikStatefulReporter,
    suggestedLanguageUseCase: SuggestedLanguageUseCase
) : DomikBaseViewModel() {
    /**
     * Must stay above passwordInteraction, since property initializers run top to bottom and a
     * later declaration would still be null when handed to LoginInteraction.
     */
    private val callback: LoginInteraction.Callback = object : LoginInteraction.Callback {
        override fun onError(exception: Exception) {
            errors.postValue(errorMapper.map(exception))
        }

        // Unlike the choose-login screen, the result goes to the social registration router rather
        // than DomikRouter.
        override fun onSuccess(regTrack: SocialAuthTrack, domikResult: DomikResult) {
            // The success event is reported before routing, so it is recorded even if routing
            // leaves the screen.
            statefulReporter.report(StatefulEvent.regSuccess)
            socialRegRouter.routeResult(regTrack, domikResult)
        }
    }

    val passwordInteraction: LoginInteraction = track(
        LoginInteraction(
            loginController,
            clientChooser,
            callback,
            suggestedLanguageUseCase
        )
    )
}
