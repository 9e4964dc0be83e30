/*
 * Registers a lite account from the password step through a LiteRegInteraction. It uses either the
 * entered password or, when the step is skipped, the track unchanged. Success is reported to
 * analytics and handed to LiteRegRouter to finish. Failures are mapped and posted to errors for
 * the screen to show.
 */
package com.yandex.passport.internal.ui.domik.litereg.choosepassword

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LiteRegInteraction
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter

internal class ChoosePasswordViewModel(
    domikLoginHelper: DomikLoginHelper,
    liteRegRouter: LiteRegRouter,
    statefulReporter: DomikStatefulReporter
) : DomikBaseViewModel() {

    private val interaction = track(
        LiteRegInteraction(
            domikLoginHelper = domikLoginHelper,
            onRegistrationSuccess = { regTrack: RegTrack, domikResult: DomikResult ->
                statefulReporter.report(StatefulEvent.regSuccess)
                liteRegRouter.finishRegistration(track = regTrack, domikResult = domikResult)
            },
            onRegistrationError = { regTrack: RegTrack, error: Exception ->
                errors.postValue(errorMapper.map(error))
            }
        )
    )

    fun submitPassword(currentTrack: RegTrack, password: String) {
        // Registers straight away rather than going back through
        // LiteRegRouter.continueOrFinishRegistration; password is the last step that method
        // checks.
        interaction.register(currentTrack.withPassword(password))
    }

    fun submitTrack(track: RegTrack) {
        interaction.register(track)
    }
}
