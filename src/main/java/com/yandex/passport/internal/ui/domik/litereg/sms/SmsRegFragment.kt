/*
 * Code page of the lite registration, built on the shared SMS fragment with LiteRegViewModel, so a
 * confirmed number continues through next().
 */
package com.yandex.passport.internal.ui.domik.litereg.sms

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment
import com.yandex.passport.internal.ui.domik.litereg.LiteRegViewModel

/** The lite registration's SMS code page: the phone number confirmed, the next step follows. */
internal class SmsRegFragment : BaseSmsFragment<LiteRegViewModel, RegTrack>() {
    override val statefulType = DomikStatefulReporter.Screen.LITE_REG_SMS

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newLiteRegViewModel()

    companion object {
        val TAG: String = SmsRegFragment::class.java.canonicalName!!

        // The phone confirmation result is added under KEY_RESULT to the arguments that
        // baseNewInstance built with the track, so the base SMS fragment can read both. A fragment
        // created any other way has no such key.
        fun createFragment(regTrack: RegTrack, phoneConfirmationResult: PhoneConfirmationResult) =
            baseNewInstance(regTrack) { SmsRegFragment() }.apply { requireArguments().putParcelable(KEY_RESULT, phoneConfirmationResult) }
    }
}
