/*
 * A plain Fragment, not a domik base page, so it reads its own track and reaches the domik
 * component through the host activity. One button opens, in a browser, the frontend's
 * authorization URL for the track's id. The other runs the login by track id on the IO dispatcher.
 * On success it hands the result to the router; on failure the mapped error goes to the shared
 * view model.
 */
package com.yandex.passport.internal.ui.domik.extaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikComponent
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A sign-in that goes on outside the app: the browser button opens the track's sign-in page, and next
 * signs in by the track once that is done there (else the host shows why not).
 */
internal class ExternalActionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_external_action, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val component = (requireActivity() as DomikComponent.Owner).domikComponent
        val track = requireArguments().getParcelable<AuthTrack>(KEY_TRACK)!!
        // Both buttons need the id, so a track without one makes the page throw as soon as its
        // view is created.
        val trackId = checkNotNull(track.trackId) { "no track" }
        view.findViewById<View>(R.id.button_browser).setOnClickListener {
            // The client is chosen by the track's environment and supplies both the URL and its
            // top-level domain.
            val frontend = component.global.clientChooser.getFrontendClient(track.environment)
            BrowserHelper.openUrl(requireActivity(), frontend.getAuthorizationUrl(trackId, frontend.getTld()).toString())
        }
        view.findViewById<View>(R.id.button_next).setOnClickListener {
            // lifecycleScope runs on the main thread and is cancelled when the fragment is
            // destroyed. Only the login call moves to IO, so onSuccess and onFailure run back on
            // the main thread.
            lifecycleScope.launch {
                runCatching { withContext(Dispatchers.IO) { component.domikLoginHelper.loginByTrackId(track.environment, trackId) } }
                    .onSuccess { component.domikRouter.onAuthResult(track, it) }
                    .onFailure { component.commonViewModel.postEventError(DomikErrorMapper().map(it)) }
            }
        }
    }

    companion object {
        /**
         * This page has its own key, because it does not use baseNewInstance.
         */
        private const val KEY_TRACK = "track"

        fun newInstance(track: AuthTrack) = ExternalActionFragment().apply { arguments = Bundle().apply { putParcelable(KEY_TRACK, track) } }
    }
}
