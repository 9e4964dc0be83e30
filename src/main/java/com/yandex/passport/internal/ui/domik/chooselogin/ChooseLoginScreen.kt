package com.yandex.passport.internal.ui.domik.chooselogin

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationViewModel

/** The registration's login page (where the password is chosen on a page of its own): next goes to the password page. */
internal class ChooseLoginScreen : BaseChooseLoginFragment<PasswordCreationViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.CHOOSE_LOGIN

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newPasswordCreationViewModel()

    override fun onLoginEntered(login: String) = domikComponent.regRouter.showChoosePassword(currentTrack.withLogin(login))

    companion object {
        val FRAGMENT_TAG: String = ChooseLoginScreen::class.java.canonicalName!!

        fun createFragment(track: RegTrack) = baseNewInstance(track) { ChooseLoginScreen() }
    }
}
