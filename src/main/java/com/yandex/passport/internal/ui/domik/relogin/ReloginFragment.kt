/*
 * Re-login page showing only a spinner while the view model works out how the known account should
 * sign in. The relogin starts in onCreate, before any view exists, and only when there is no saved
 * state. As a result, restoring the fragment does not start a second request. The force flag comes
 * from the arguments set in newInstance.
 */
package com.yandex.passport.internal.ui.domik.relogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/** Signing in again to a known account: a progress while the backend's start answer picks the account's way to sign in. */
internal class ReloginFragment : BaseDomikFragment<ReloginViewModel, AuthTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.RELOGIN

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newReloginViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getBoolean returns false when the key is missing, so a fragment not made through
        // newInstance starts a relogin that is not forced.
        if (savedInstanceState == null) viewModel.startRelogin(currentTrack, requireArguments().getBoolean(KEY_FORCE_RELOGIN))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ProgressBar(requireContext())

    companion object {
        val TAG: String = ReloginFragment::class.java.canonicalName!!

        private const val KEY_FORCE_RELOGIN = "force-relogin"

        fun newInstance(track: AuthTrack, forceRelogin: Boolean): ReloginFragment =
            baseNewInstance(track) { ReloginFragment() }.apply { requireArguments().putBoolean(KEY_FORCE_RELOGIN, forceRelogin) }
    }
}
