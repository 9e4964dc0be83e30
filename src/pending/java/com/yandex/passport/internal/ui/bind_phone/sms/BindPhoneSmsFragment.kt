// Pending: a route target of the domik routers, with the members they call. The bind phone part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.bind_phone.sms

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack

internal class BindPhoneSmsFragment : Fragment() {
    companion object {
        val TAG: String = BindPhoneSmsFragment::class.java.canonicalName!!
        fun newInstance(track: BindPhoneTrack, result: PhoneConfirmationResult.BindPhoneConfirmationResult) = BindPhoneSmsFragment()
    }
}
