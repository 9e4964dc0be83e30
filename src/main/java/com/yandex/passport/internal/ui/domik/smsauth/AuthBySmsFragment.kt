package com.yandex.passport.internal.ui.domik.smsauth

import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsFragment

internal class AuthBySmsFragment : BaseSmsFragment<AuthBySmsViewModel, AuthTrack>() {

    companion object {
        /**
         * canonicalName!! fails only for local or anonymous classes.
         */
        val TAG = AuthBySmsFragment::class.java.canonicalName!!
        fun newInstance(
            authTrack: AuthTrack,
            result: PhoneConfirmationResult,
        ): AuthBySmsFragment {
            return baseNewInstance(authTrack) { AuthBySmsFragment() }.apply {
                // Throws if baseNewInstance left no arguments Bundle. The key is the same as in
                // the neophonish fragment, so both screens read the result the same way.
                arguments!!.putParcelable(KEY_RESULT, result)
            }
        }
    }

    override fun createViewModel(component: PassportProcessGlobalComponent): AuthBySmsViewModel {
        return domikComponent.newAuthBySmsViewModel()
    }

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.AUTH_BY_SMS_CODE
}
