// Pending: a route target of the domik routers, with the members they call. The start routes (SAML/turbo/external action) part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.extaction

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.AuthTrack

internal class ExternalActionFragment : Fragment() {
    companion object {
        val TAG: String = ExternalActionFragment::class.java.canonicalName!!
        fun newInstance(track: AuthTrack) = ExternalActionFragment()
    }
}
