// Pending: a route target of the domik routers, with the members they call. The social registration part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.social.start

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack

internal class SocialStartFragment : Fragment() {
    companion object {
        val TAG: String = SocialStartFragment::class.java.canonicalName!!
        fun newInstance(track: SocialAuthTrack) = SocialStartFragment()
    }
}
