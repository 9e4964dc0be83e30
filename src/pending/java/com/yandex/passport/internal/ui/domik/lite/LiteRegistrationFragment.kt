// Pending: a route target of the domik routers, with the members they call. The lite part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.lite

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.RegTrack

internal class LiteRegistrationFragment : Fragment() {
    companion object {
        val TAG: String = LiteRegistrationFragment::class.java.canonicalName!!
        fun newInstance(track: RegTrack) = LiteRegistrationFragment()
    }
}
