// Pending: a route target of the domik routers, with the members they call. The social registration part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.social.phone

import androidx.fragment.app.Fragment

internal class SocialPhoneFragment : Fragment() {
    companion object {
        val TAG: String = SocialPhoneFragment::class.java.canonicalName!!
    }
}
