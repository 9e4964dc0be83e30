/*
 * The track arrives through the fragment's arguments. The header shows the caller's registration
 * message or the default one. Submitting copies the track with the typed number and asks the view
 * model for an SMS. This page keeps every error code, so no error is passed elsewhere.
 */
package com.yandex.passport.internal.ui.domik.social.phone

import android.os.Bundle
import android.view.View
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.common.CommonDomikFragment
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack

/** The phone number of a social account completing its registration, under the caller's message (else the default one). */
internal class SocialPhoneFragment : CommonDomikFragment<SocialRegPhoneNumberViewModel, SocialAuthTrack>() {
    override val statefulType get() = DomikStatefulReporter.Screen.SOCIAL_REG_PHONE

    override val shouldShowSocialHeader get() = true

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newSocialRegPhoneNumberViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The default string is used only when the properties give no message.
        socialHeaderView.text = currentTrack.properties.socialRegistrationProperties.message ?: getString(R.string.passport_social_reg_default_message)
    }

    /**
     * The number goes as typed, without trimming, in a copy of the track.
     */
    override fun submitPhoneNumber() = viewModel.requestSms(currentTrack.withPhoneNumber(phoneEditText.text.toString()), null)

    /**
     * Returning true for any code keeps every error on this page.
     */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val TAG: String = SocialPhoneFragment::class.java.canonicalName!!

        /**
         * The track is stored in the fragment's arguments, so it survives recreation.
         */
        fun newInstance(track: SocialAuthTrack) = baseNewInstance(track) { SocialPhoneFragment() }
    }
}
