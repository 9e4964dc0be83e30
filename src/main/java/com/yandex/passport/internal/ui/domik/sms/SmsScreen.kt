/*
 * Registration SMS-code page on the shared SMS fragment, backed by CallConfirmViewModel, so a
 * confirmed code continues exactly as on the call confirmation page. Its tag comes from screen()
 * rather than a TAG field.
 */
package com.yandex.passport.internal.ui.domik.sms

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.call.CallConfirmViewModel
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment

/** The registration's page of the code sent by SMS: a right code goes on as on the call page ([CallConfirmViewModel]). */
internal class SmsScreen : BaseSmsFragment<CallConfirmViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.REG_SMS_CODE

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newCallConfirmViewModel()

    companion object {
        fun screen(): String = SmsScreen::class.java.canonicalName!!

        // The confirmation result goes under KEY_RESULT next to the track, so the base fragment
        // can read both from its arguments.
        fun createFragment(track: RegTrack, result: PhoneConfirmationResult) =
            baseNewInstance(track) { SmsScreen() }.apply { requireArguments().putParcelable(KEY_RESULT, result) }
    }
}
