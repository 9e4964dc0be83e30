/*
 * Runs social login through an external browser with a PKCE-style challenge. launchAuthFlow
 * creates a random secret and opens the browser under request code 101, and the URL carries only a
 * SHA-256 Base64 hash of that secret. When the browser returns, onActivityResult reads the
 * authorization code from the returned URI, and onBrowserSuccess exchanges it along with the raw
 * secret through the authorize-by-code use case, handing the outcome to onAccountFetched or
 * onError. The secret is this class's only state of its own and is saved to and restored from the
 * Bundle, so it survives recreation between launch and result.
 */
package com.yandex.passport.internal.ui.social.authenticators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.AuthAnalytics
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.base.ActivityLauncher
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.usecase.authorize.AuthorizeByCodeUseCase
import com.yandex.passport.internal.util.RandomStrings
import com.yandex.passport.legacy.Sha256Base64
import kotlinx.coroutines.launch

/**
 * Слегка защищен от замены кода (aka code substitution attack) за счет использования code_challenge из pkce.
 */
class BrowserSocialAuthenticator(
    loginProperties: LoginProperties,
    configuration: AccountConfiguration,
    private val authByCodeUseCase: AuthorizeByCodeUseCase,
    private val clientChooser: ClientChooser,
    socialReporter: AuthAnalytics,
    savedInstanceState: Bundle?,
    isRelogin: Boolean,
    private val nativeApplication: String?
) : BaseLoginAuthenticator(loginProperties, configuration, socialReporter, savedInstanceState, isRelogin) {

    /**
     * Null until launchAuthFlow or restoreState sets it, and onBrowserSuccess reports an error
     * rather than exchange a code without it.
     */
    private var codeChallenge: String? = null

    override fun launchAuthFlow() {
        super.launchAuthFlow()
        // A new value on every launch replaces any earlier one, and the raw string stays on the
        // device until the code exchange.
        codeChallenge = RandomStrings.generate()
        startLauncher(
            ActivityLauncher(
                { context -> buildBrowserIntent(context) },
                101
            )
        )
    }

    override fun getAuthMethodName(): String = "browser_social"

    private fun buildBrowserIntent(context: Context): Intent {
        val properties = loginProperties
        val environment = properties.filter.primaryEnvironment
        // launchAuthFlow sets codeChallenge before the launcher builds this intent, so it is non-null
        // here.
        val url = clientChooser.getFrontendClient(environment).getSocialBrowserAuthUrl(
            configuration.providerCode,
            BrowserHelper.getSocialRedirectPrefix(context),
            Sha256Base64.hash(codeChallenge!!),
            nativeApplication
        )
        val browserIntent = BrowserHelper.createBrowserIntent(context, Uri.parse(url))
        return browserIntent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 101 must match the request code passed to ActivityLauncher in launchAuthFlow.
        if (requestCode == 101) {
            // Any other result code, or a missing intent, is treated as the user cancelling, not
            // as an error.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                onBrowserSuccess(intent.data!!.getQueryParameter("yandex_authorization_code"))
            } else {
                onCancel()
            }
        }
    }

    private fun onBrowserSuccess(code: String?) {
        // Both checks report through onError and stop before any network call, so a redirect
        // without the yandex_authorization_code parameter arrives here as a null code and fails.
        if (codeChallenge == null) {
            onError(RuntimeException("Code challenge null"))
            return
        }
        if (code == null) {
            onError(RuntimeException("Code null"))
            return
        }
        viewModelScope.launch {
            val result = authByCodeUseCase(
                AuthorizeByCodeUseCase.Params(
                    Code(loginProperties.filter.primaryEnvironment, code, 600),
                    codeChallenge,
                    AnalyticsFromValue
                        .browserSocial()
                        .withSource(loginProperties.source),
                    null,
                )
            )
            // fold sends a success to onAccountFetched and any failure to onError, and because
            // this runs in viewModelScope, the request is cancelled along with the view model.
            result.fold(::onAccountFetched, ::onError)
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing key yields null, which makes a later browser result fail in
            // onBrowserSuccess.
            codeChallenge = savedInstanceState.getString(CODE_CHALLENGE)
        }
    }

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        // Written even when null, under the same key restoreState reads.
        outState.putString(CODE_CHALLENGE, codeChallenge)
    }

    companion object {
        private const val CODE_CHALLENGE = "code-challenge"
    }
}
