/*
 * Shows the lite registration phone-entry screen. Submitting copies the typed phone into the track
 * and asks the view model to request an SMS. A skip menu item, available only when the track
 * allows skipping, asks the view model to log in with the current track instead. The skip
 * controller is bound to the view after creation and to the menu when it is built, and it gets
 * first pick of menu item clicks.
 */
package com.yandex.passport.internal.ui.domik.litereg.phone

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.common.CommonDomikFragment
import com.yandex.passport.internal.ui.domik.litereg.SkipMenuController
import com.yandex.passport.legacy.LegacyViewUtils
import java.util.concurrent.Callable

/**
 * The fragment which allows user to enter phone number for sms registration.
 */
internal class LiteRegPhoneFragment : CommonDomikFragment<LiteRegPhoneNumberViewModel, RegTrack>() {
    /**
     * The controller gets three callbacks: the skip action, a check on the current track for
     * whether skipping is allowed, and a report of this screen to the stateful reporter.
     */
    private val menuDelegate = SkipMenuController(::performSkipAction, { currentTrack.isLiteRegSkipAllowed }, { statefulReporter.reportScreen(statefulType) })

    override fun createViewModel(component: PassportProcessGlobalComponent) =
        domikComponent.newLiteRegPhoneNumberViewModel()

    override val statefulType = DomikStatefulReporter.Screen.LITE_REG_PHONE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header shows the track's social registration message, or the default string resource
        // when the track gives no message.
        LegacyViewUtils.setTextOrDefault(
            socialHeaderView,
            currentTrack.properties.socialRegistrationProperties.message,
            R.string.passport_social_reg_default_message)
        menuDelegate.bindSkipButton(view, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menuDelegate.inflateMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The skip controller sees the item first; if it consumes it, the base class never gets
        // the click.
        if (menuDelegate.onMenuItemSelected(menuItem)) {
            return true
        }

        return super.onOptionsItemSelected(menuItem)
    }

    override fun submitPhoneNumber() {
        val phone = phoneEditText.text.toString()

        // The phone reaches the view model only through withPhoneNumber on the track, since the
        // separate phone argument is null.
        viewModel.requestSms(currentTrack.withPhoneNumber(phone), null)
    }

    private fun performSkipAction() {
        viewModel.performLogin(currentTrack)
    }

    /**
     * Any error code returns true, so every error counts as handled by this screen.
     */
    override fun isErrorHandled(errorCode: String): Boolean {
        return true
    }

    override val shouldShowSocialHeader: Boolean
        get() = true

    companion object {
        val TAG = LiteRegPhoneFragment::class.java.canonicalName!!

        fun newInstance(regTrack: RegTrack): LiteRegPhoneFragment {
            // The track and a factory for a bare fragment are handed to baseNewInstance, which
            // builds the returned instance.
            return BaseDomikFragment.baseNewInstance(regTrack, Callable { createFragment() })
        }

        private fun createFragment(): LiteRegPhoneFragment {
            return LiteRegPhoneFragment()
        }
    }
}
