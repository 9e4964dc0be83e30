/*
 * Pairs the SMS page with its view model. The fragment reuses BaseSmsFragment and also stores the
 * PhoneConfirmationResult from the phone step in its arguments next to the track. The view model
 * is built by the domik component. When the code is accepted, it hands the track to
 * SocialRegRouter, which goes on to the password page.
 */
package com.yandex.passport.internal.ui.domik.social.phone

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.usecase.RequestSmsUseCase

/** The SMS code sent to a social registration's phone number: the right one confirms it, and the registration goes on. */
internal class SocialSmsFragment : BaseSmsFragment<SocialRegSmsViewModel, SocialAuthTrack>() {
    override val statefulType get() = DomikStatefulReporter.Screen.SOCIAL_REG_SMS

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newSocialRegSmsViewModel()

    companion object {
        val TAG: String = SocialSmsFragment::class.java.canonicalName!!

        fun newInstance(track: SocialAuthTrack, result: PhoneConfirmationResult) =
            baseNewInstance(track) { SocialSmsFragment() }.apply { requireArguments().putParcelable(KEY_RESULT, result) }
    }
}

internal class SocialRegSmsViewModel(
    request: SmsCodeVerificationRequest,
    requestSmsUseCase: RequestSmsUseCase<SocialAuthTrack>,
    private val socialRegRouter: SocialRegRouter,
) : BaseSmsViewModel<SocialAuthTrack>(request, requestSmsUseCase) {
    /**
     * byCode is true because this path means the SMS code was checked. finishPhoneConfirmation
     * ignores it and always opens the password page.
     */
    override fun onPhoneConfirmed(track: SocialAuthTrack) = socialRegRouter.finishPhoneConfirmation(track, true)
}
