// Pending: a route target of the domik routers, with the members they call. The social sign-in part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.social

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.ui.domik.AuthTrack

internal class AccountSelectionFragment : Fragment() {
    companion object {
        val TAG: String = AccountSelectionFragment::class.java.canonicalName!!
        fun newInstance(track: AuthTrack, item: AccountConfiguration, showAsTransparent: Boolean, account: MasterAccount?) = AccountSelectionFragment()
    }
}
