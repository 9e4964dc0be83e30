package com.yandex.passport.internal.ui.domik.social.chooselogin

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.chooselogin.BaseChooseLoginFragment
import com.yandex.passport.internal.ui.domik.social.SocialRegTrack

internal class ChooseLoginFragment : BaseChooseLoginFragment<SocialRegChooseLoginViewModel, SocialRegTrack>() {

    override fun createViewModel(component: PassportProcessGlobalComponent): SocialRegChooseLoginViewModel =
        domikComponent.newSocialRegChooseLoginViewModel()

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.SOCIAL_REG_CHOOSE_LOGIN

    /**
     * A track with a master account is registered here with the login and uid, with no password
     * step. Otherwise the chosen login is put on the track and the flow moves to the password
     * screen.
     */
    override fun onLoginEntered(login: String) {
        if (track.masterAccount != null) {
            viewModel.loginInteraction.register(track.withLogin(login), login, track.uid)
        } else {
            statefulReporter.report(StatefulEvent.password)
            domikComponent.socialRegRouter.toChoosePassword(track.withLogin(login))
        }
    }

    companion object {
        @JvmField
        val TAG: String = ChooseLoginFragment::class.java.canonicalName!!

        private fun newInstance(): ChooseLoginFragment = ChooseLoginFragment()

        /**
         * The instance built by newInstance comes back through baseNewInstance with the track
         * attached, so it is cast back to this type.
         */
        fun create(regTrack: SocialRegTrack): ChooseLoginFragment =
            baseNewInstance(regTrack, ::newInstance) as ChooseLoginFragment
    }
}
