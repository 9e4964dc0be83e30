/*
 * Password step of lite registration, built on the shared choose-password screen. A non-empty
 * password is sent to the view model, which registers the account with it. When the track allows
 * skipping, the user can instead register without a password. Both the skip button and the skip
 * menu item are routed through SkipMenuController.
 */
package com.yandex.passport.internal.ui.domik.litereg.choosepassword

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.choosepassword.BaseChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.SkipMenuController

internal class ChoosePasswordFragment : BaseChoosePasswordFragment<ChoosePasswordViewModel, RegTrack>() {
    /**
     * The lambdas read viewModel and currentTrack only when invoked. Building the controller in a
     * field initializer therefore does not touch them before the fragment is set up.
     */
    private val skipMenuController = SkipMenuController(
            { viewModel.submitTrack(currentTrack) },
            { currentTrack.isLiteRegSkipAllowed },
            { statefulReporter.reportSkip(statefulType) }
    )

    override fun onPasswordEntered(password: String) {
        // An empty password never reaches the view model; the error is shown locally.
        if (password.isEmpty()) {
            showError(UiError("password.empty"))
        } else {
            viewModel.submitPassword(currentTrack, password)
        }
    }

    override val statefulType = DomikStatefulReporter.Screen.LITE_REG_PASSWORD

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        skipMenuController.inflateMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // This short-circuits: the skip item is handled here, and any other item falls through to
        // the base class.
        return skipMenuController.onMenuItemSelected(menuItem) || super.onOptionsItemSelected(menuItem)
    }

    override fun createViewModel(component: PassportProcessGlobalComponent): ChoosePasswordViewModel {
        // The component argument is not used; the view model comes from domikComponent.
        return domikComponent.newLiteRegChoosePasswordViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The skip button is bound only after the base class has set up the view.
        skipMenuController.bindSkipButton(view, savedInstanceState)
    }

    companion object {

        fun createFragment(regTrack: RegTrack): ChoosePasswordFragment {
            return baseNewInstance(regTrack) { ChoosePasswordFragment() }
        }

        @JvmField
        val TAG: String = ChoosePasswordFragment::class.java.canonicalName!!
    }
}
