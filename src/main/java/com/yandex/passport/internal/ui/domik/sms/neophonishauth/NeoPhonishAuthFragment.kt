/*
 * Shows the SMS code entry screen for neophonish sign-in on a RegTrack. The factory builds the
 * fragment with the track and a phone confirmation result stored in its arguments. The shared base
 * class handles code entry, and this class supplies only the view model and the analytics screen.
 */
package com.yandex.passport.internal.ui.domik.sms.neophonishauth

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment

internal class NeoPhonishAuthFragment : BaseSmsFragment<NeoPhonishAuthViewModel, RegTrack>() {

    companion object {
        /**
         * The tag is the canonical class name, and the !! throws if the class has none.
         */
        val TAG = NeoPhonishAuthFragment::class.java.canonicalName!!
        fun newInstance(
            regTrack: RegTrack,
            result: PhoneConfirmationResult
        ): NeoPhonishAuthFragment {
            return baseNewInstance(regTrack) { NeoPhonishAuthFragment() }.apply {
                // Throws if baseNewInstance left no arguments Bundle. The key must match the one
                // used when the confirmation result is read back.
                arguments!!.putParcelable(KEY_RESULT, result)
            }
        }
    }

    override fun createViewModel(component: PassportProcessGlobalComponent): NeoPhonishAuthViewModel {
        // The view model comes from domikComponent, so the process-wide component passed in is not
        // used here.
        return domikComponent.newNeoPhonishAuthViewModel()
    }

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.NEOPHONISH_AUTH_SMS_CODE_ENTRY
}
