/*
 * The page shows only a spinner while its view model asks the backend for a track id, using the
 * account's master token, on the IO dispatcher. On success the phone page is posted with the track
 * carrying that id. On failure the error goes to onError. The request starts only when there is no
 * saved state, and the view model outlives a recreation, so rotating the screen does not send a
 * second request.
 */
package com.yandex.passport.internal.ui.domik.social.start

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The start of a social account's registration: the account gets a backend track, then its phone number is asked. */
internal class SocialStartFragment : BaseDomikFragment<SocialStartFragment.StartViewModel, SocialAuthTrack>() {
    class StartViewModel(private val clientChooser: ClientChooser, private val socialRegRouter: SocialRegRouter) : DomikBaseViewModel() {
        fun start(track: SocialAuthTrack) = viewModelScope.launch(Dispatchers.IO) {
            // Any exception, from choosing the client or from the request, ends up in onError.
            // showPhone posts through LiveData.postValue, which may be called from this IO thread.
            runCatching { clientChooser.getBackendClient(track.environment).getTrackWithUid(track.masterAccount.masterToken) }
                .onSuccess { socialRegRouter.showPhone(track.withTrackId(it)) }.onFailure(::onError)
        }
    }

    override val statefulType get() = DomikStatefulReporter.Screen.SOCIAL_REG_START

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newSocialStartViewModel()

    /**
     * There is no layout, only an indeterminate progress bar, because nothing can be typed here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ProgressBar(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A restored fragment skips the request, since the first one is still running in the view
        // model or has already routed.
        if (savedInstanceState == null) viewModel.start(currentTrack)
    }

    companion object {
        val TAG: String = SocialStartFragment::class.java.canonicalName!!

        fun newInstance(track: SocialAuthTrack) = baseNewInstance(track) { SocialStartFragment() }
    }
}
