/*
 * Registration phone page built on CommonDomikFragment, which supplies the phone field and the
 * submitPhoneNumber hook. The typed text is normalized with PhoneNumberUtils, which keeps digits
 * and a leading plus, so "+7 (900) 000-00-00" becomes "+79000000000". Then startRegistration runs
 * with the current track, and every error code counts as handled here.
 */
package com.yandex.passport.internal.ui.domik.phone_number

import android.telephony.PhoneNumberUtils
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.CommonDomikFragment

/** The registration's phone page: next starts the registration with the number typed, which then gets its code. */
internal class PhoneNumberFragment : CommonDomikFragment<PhoneNumberViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.PHONE_NUMBER

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newPhoneNumberViewModel()

    override fun submitPhoneNumber() = viewModel.startRegistration(currentTrack, PhoneNumberUtils.normalizeNumber(phoneEditText.text.toString()))

    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val TAG: String = PhoneNumberFragment::class.java.canonicalName!!

        fun newInstance(track: RegTrack) = baseNewInstance(track) { PhoneNumberFragment() }
    }
}
