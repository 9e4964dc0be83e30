// Pending: a route target of the domik routers, with the members they call. The start routes (SAML/turbo/external action) part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.native_to_browser

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikResult

internal class NativeToBrowserDialog : Fragment() {
    companion object {
        val TAG: String = NativeToBrowserDialog::class.java.canonicalName!!
        fun newInstance(track: BaseTrack, result: DomikResult, isAuthWithPhone: Boolean) = NativeToBrowserDialog()
    }
}
