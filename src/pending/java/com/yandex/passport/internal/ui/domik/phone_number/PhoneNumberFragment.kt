// Pending: a route target of the domik routers, with the members they call. The phone registration part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.phone_number

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.RegTrack

internal class PhoneNumberFragment : Fragment() {
    companion object {
        val TAG: String = PhoneNumberFragment::class.java.canonicalName!!
        fun newInstance(track: RegTrack) = PhoneNumberFragment()
    }
}
