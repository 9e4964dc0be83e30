package com.yandex.passport.internal.ui.bind_phone.phone_number

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.common.CommonDomikFragment

/** The first bind-phone page: the number to bind to the track's account; next has a code sent to it. */
internal class BindPhoneNumberFragment : CommonDomikFragment<PhoneNumberViewModel, BindPhoneTrack>() {
    override val statefulType get() = DomikStatefulReporter.Screen.BIND_PHONE_NUMBER

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newBindPhoneNumberViewModel()

    override fun submitPhoneNumber() = viewModel.startBinding(currentTrack, phoneEditText.text.toString())

    /** The number's errors are shown here. */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val TAG: String = BindPhoneNumberFragment::class.java.canonicalName!!

        fun newInstance(track: BindPhoneTrack) = baseNewInstance(track) { BindPhoneNumberFragment() }
    }
}
