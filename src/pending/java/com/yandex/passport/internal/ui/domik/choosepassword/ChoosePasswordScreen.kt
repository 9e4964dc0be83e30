// Pending: a route target of the domik routers, with the members they call. The phone registration part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.choosepassword

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.ui.domik.RegTrack

internal class ChoosePasswordScreen : Fragment() {
    companion object {
        val FRAGMENT_TAG: String = ChoosePasswordScreen::class.java.canonicalName!!
        fun createFragment(track: RegTrack) = ChoosePasswordScreen()
    }
}
