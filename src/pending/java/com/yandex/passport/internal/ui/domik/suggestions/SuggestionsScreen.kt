// Pending: a route target of the domik routers, with the members they call. The phone registration part brings in the real
// screen and deletes this file (see src/pending/README.md).
package com.yandex.passport.internal.ui.domik.suggestions

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.domik.RegTrack

internal class SuggestionsScreen : Fragment() {
    companion object {
        fun screen(): String = SuggestionsScreen::class.java.canonicalName!!
        fun createFragment(track: RegTrack, suggestions: AccountSuggestResult) = SuggestionsScreen()
    }
}
