// Pending: a route target of the domik routers, with the members they call. The captcha/SMS/relogin part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.totp

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.AuthTrack

internal class TotpFragment : Fragment() {
    companion object {
        val TAG: String = TotpFragment::class.java.canonicalName!!
        fun newInstance(track: AuthTrack) = TotpFragment()
    }
}
