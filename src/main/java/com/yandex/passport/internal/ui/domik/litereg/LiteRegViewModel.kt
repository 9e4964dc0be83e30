/*
 * Drives the lite registration steps shared by the SMS and name pages, each of which creates its
 * own instance. Each step ends in next(), which leaves it to LiteRegRouter to decide whether
 * another page follows or the interaction should register. A phone confirmed through the SMS base
 * model takes the same path. When registration succeeds, regSuccess is reported before the router
 * finishes with the result, and errors go to onError.
 */
package com.yandex.passport.internal.ui.domik.litereg

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.LiteRegInteraction
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase

/** The model of the lite registration's SMS code and name pages: each goes on to the next step ([next]); the last one registers. */
internal class LiteRegViewModel(
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    requestSmsUseCase: RequestSmsUseCase<RegTrack>,
    domikLoginHelper: DomikLoginHelper,
    private val liteRegRouter: LiteRegRouter,
    statefulReporter: DomikStatefulReporter,
) : BaseSmsViewModel<RegTrack>(smsCodeVerificationRequest, requestSmsUseCase) {
    private val interaction = track(LiteRegInteraction(domikLoginHelper, { track, result ->
        statefulReporter.report(StatefulEvent.regSuccess)
        liteRegRouter.finishRegistration(track, result)
    }) { _, e -> onError(e) })

    override fun onPhoneConfirmed(track: RegTrack) = next(track)

    fun next(track: RegTrack) = liteRegRouter.continueOrFinishRegistration(track, interaction)
}
