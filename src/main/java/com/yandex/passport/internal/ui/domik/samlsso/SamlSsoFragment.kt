/*
 * Hosts the identity provider's login in a WebView and signs in once the backend's session cookie
 * appears. After every finished page load it reads the cookies stored for the frontend URL of the
 * track's environment. If a Session_id cookie is there, it runs AuthByCookieUseCase with that
 * cookie and the track id. A success routes the account through domikRouter as an auth result; a
 * failure is mapped to an error event on the common view model.
 */
package com.yandex.passport.internal.ui.domik.samlsso

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.AuthSource
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikComponent
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import kotlinx.coroutines.launch

/**
 * A SAML sign-in: the identity provider's page in a web view. Its sign-in ends on the backend's pages,
 * which give a session cookie; the session signs in here, and the account goes on as a sign-in's result.
 */
internal class SamlSsoFragment : Fragment() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = WebView(inflater.context).apply {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) = signIn()
        }
        loadUrl(requireArguments().getString(KEY_URL)!!)
    }

    private fun signIn() {
        val component = (requireActivity() as DomikComponent.Owner).domikComponent
        val track = requireArguments().getParcelable<AuthTrack>(KEY_TRACK)!!
        val backendUrl = component.global.clientChooser.getFrontendClient(track.environment).getUrl()
        // getCookie returns one "name=value; name=value" string, which is split on "; " and
        // searched for the whole Session_id pair, name included. With no cookies or no such pair,
        // the function returns without signing in, so pages loaded before the backend sets the
        // cookie are passed over.
        val session = CookieManager.getInstance().getCookie(backendUrl)?.split("; ")?.find { it.startsWith("Session_id=") } ?: return
        lifecycleScope.launch {
            component.global.authByCookieUseCase(AuthByCookieUseCase.Params(Cookie(track.environment, session), AnalyticsFromValue.fromAuthorizeByCookie(), track.trackId))
                .onSuccess { component.domikRouter.onAuthResult(track, DomikResult.create(it, null, AuthSource.EMPTY)) }
                .onFailure { component.commonViewModel.postEventError(DomikErrorMapper().map(it)) }
        }
    }

    companion object {
        private const val KEY_TRACK = "track"
        private const val KEY_URL = "auth-url"

        fun newInstance(track: AuthTrack, authUrl: String) =
            SamlSsoFragment().apply { arguments = Bundle().apply { putParcelable(KEY_TRACK, track); putString(KEY_URL, authUrl) } }
    }
}
