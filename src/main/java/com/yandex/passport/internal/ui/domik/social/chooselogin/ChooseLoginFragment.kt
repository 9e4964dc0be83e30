/*
 * Handles login entry on the social-registration choose-login screen, building its view model from
 * domikComponent. When a login is entered, the track is copied with that login via withLogin and
 * then takes one of two paths: if the track already holds a master account, registration starts at
 * once through the view model's loginInteraction; if not, the flow moves on to the password
 * screen. New fragments come from create, which hands the track to baseNewInstance.
 */
package com.yandex.passport.internal.ui.domik.social.chooselogin

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.chooselogin.BaseChooseLoginFragment
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack

internal class ChooseLoginFragment : BaseChooseLoginFragment<SocialRegChooseLoginViewModel, SocialAuthTrack>() {

    override fun createViewModel(component: PassportProcessGlobalComponent): SocialRegChooseLoginViewModel =
        domikComponent.newSocialRegChooseLoginViewModel()

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.SOCIAL_REG_CHOOSE_LOGIN

    override fun onLoginEntered(login: String) {
        // With a master account present, registration needs no password step, so the track's uid
        // goes to register along with the login; otherwise the password event is reported before
        // routing.
        if (currentTrack.masterAccount != null) {
            viewModel.loginInteraction.register(currentTrack.withLogin(login), login, currentTrack.uid)
        } else {
            statefulReporter.report(StatefulEvent.password)
            domikComponent.socialRegRouter.toChoosePassword(currentTrack.withLogin(login))
        }
    }

    companion object {
        @JvmField
        val TAG: String = ChooseLoginFragment::class.java.canonicalName!!

        private fun newInstance(): ChooseLoginFragment = ChooseLoginFragment()

        /**
         * The instance built by newInstance comes back through baseNewInstance with the track
         * attached.
         */
        fun create(regTrack: SocialAuthTrack): ChooseLoginFragment =
            baseNewInstance(regTrack, ::newInstance)
    }
}
