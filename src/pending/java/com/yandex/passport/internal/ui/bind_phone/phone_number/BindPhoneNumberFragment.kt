// Pending: a route target of the domik routers, with the members they call. The bind phone part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.bind_phone.phone_number

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack

internal class BindPhoneNumberFragment : Fragment() {
    companion object {
        val TAG: String = BindPhoneNumberFragment::class.java.canonicalName!!
        fun newInstance(track: BindPhoneTrack) = BindPhoneNumberFragment()
    }
}
