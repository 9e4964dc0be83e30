/*
 * The registration's password step: the track, which by now carries the login from the login page,
 * takes the password, and the view model's loginSubmitter receives it.
 */
package com.yandex.passport.internal.ui.domik.choosepassword

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationViewModel

/** The registration's password page, after its login page: next registers the account with both. */
internal class ChoosePasswordScreen : BaseChoosePasswordFragment<PasswordCreationViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.CHOOSE_PASSWORD

    /**
     * The login page uses the same view model type, but the base's ViewModelProvider scopes each
     * instance to its own fragment.
     */
    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newPasswordCreationViewModel()

    /**
     * The password is added to the track only here, at submit; it is never stored in the
     * arguments.
     */
    override fun onPasswordEntered(password: String) = viewModel.loginSubmitter.submit(currentTrack.withPassword(password))

    companion object {
        val FRAGMENT_TAG: String = ChoosePasswordScreen::class.java.canonicalName!!

        fun createFragment(track: RegTrack) = baseNewInstance(track) { ChoosePasswordScreen() }
    }
}
