// Pending: a route target of the domik routers, with the members they call. The captcha/SMS/relogin part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.smsauth

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.AuthTrack

internal class AuthBySmsFragment : Fragment() {
    companion object {
        val TAG: String = AuthBySmsFragment::class.java.canonicalName!!
        fun newInstance(track: AuthTrack, result: PhoneConfirmationResult) = AuthBySmsFragment()
    }
}
