/*
 * Handles password entry on the social-registration choose-password screen, using a view model
 * built from domikComponent. Entering a password starts registration through the view model's
 * passwordInteraction, with the current track, its login and the password. New fragments come from
 * create, which attaches the track through baseNewInstance.
 */
package com.yandex.passport.internal.ui.domik.social.choosepassword

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.choosepassword.BaseChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack

/**
 * The view model is created by domikComponent, so this fragment only wires screen-specific
 * behaviour onto the base class.
 */
internal class ChoosePasswordFragment : BaseChoosePasswordFragment<SocialRegChoosePasswordViewModel, SocialAuthTrack>() {

    override fun createViewModel(component: PassportProcessGlobalComponent): SocialRegChoosePasswordViewModel =
        domikComponent.newSocialRegChoosePasswordViewModel()

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.SOCIAL_REG_CHOOSE_PASSWORD

    override fun onPasswordEntered(password: String) {
        // The login comes from the track, where ChooseLoginFragment stored it with withLogin
        // before routing here.
        viewModel.passwordInteraction.register(currentTrack, currentTrack.login, password)
    }

    companion object {
        @JvmField
        val TAG: String = ChoosePasswordFragment::class.java.canonicalName!!

        private fun newInstance(): ChoosePasswordFragment =
            ChoosePasswordFragment()

        /**
         * The track is attached by baseNewInstance.
         */
        fun create(regTrack: SocialAuthTrack): ChoosePasswordFragment = baseNewInstance(
            regTrack,
            ::newInstance
        )
    }
}
