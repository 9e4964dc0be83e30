/*
 * The SMS-code step of binding a phone: the shared SMS fragment with the bind-phone view model
 * from the domik component and its own reporting screen.
 */
package com.yandex.passport.internal.ui.bind_phone.sms

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment

/** The bind-phone page of the SMS code: a right code binds the number to the track's account. */
internal class BindPhoneSmsFragment : BaseSmsFragment<SmsViewModel, BindPhoneTrack>() {
    override val statefulType get() = DomikStatefulReporter.Screen.BIND_PHONE_SMS

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newBindPhoneSmsViewModel()

    companion object {
        val TAG: String = BindPhoneSmsFragment::class.java.canonicalName!!

        // The confirmation result of sending the code is put into the arguments that
        // baseNewInstance created, under KEY_RESULT; requireArguments throws if there were none.
        fun newInstance(track: BindPhoneTrack, result: PhoneConfirmationResult.BindPhoneConfirmationResult) =
            baseNewInstance(track) { BindPhoneSmsFragment() }.apply { requireArguments().putParcelable(KEY_RESULT, result) }
    }
}
