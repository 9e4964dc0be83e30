package com.yandex.passport.internal.ui.social

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.api.SocialProvider
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AuthAnalytics
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.flags.isEnabled
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.base.BaseActivity
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.social.authenticators.BaseAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.BrowserBindAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.BrowserMailAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.BrowserSocialAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.MailPasswordAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.NativeMailOAuthAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.NativeSocialAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.WebViewBindAuthenticator
import com.yandex.passport.internal.ui.social.authenticators.WebViewMailAuthenticator
import java.io.IOException
import social.SocialNetworkActivity

/**
 * Signs in with a social network (the configuration's provider; none: the page offers them), or
 * links one to an account: it runs the flow (an authenticator) the network and the device call for,
 * starts the activities the flow asks for and hands it their results (request codes 100-107). It
 * finishes with the account (a login result) or cancelled; an error shows until the user goes back.
 *
 * The flows: an account given is linked to the network's profile, in the browser if one is
 * installed, else in a web view. Mail (MAILRU): the mailbox given signs in by its password; else
 * the mail app, else the browser, else a web view. Any other network: its app (while the
 * `native_social_auth` flag is on), else the browser.
 */
class SocialActivity : BaseActivity(), SocialAuthListener {
    private lateinit var authenticator: BaseAuthenticator

    override fun provideUiTheme() = LoginProperties.fromBundle(intent.extras!!).theme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passport_activity_social)
        authenticator = ViewModelProvider(this, viewModelFactory { initializer { create(savedInstanceState).apply { start() } } })[BaseAuthenticator::class.java]
        authenticator.launches.observeNonNull(this) { startActivityForResult(it.createIntent(this), it.requestCode) }
        authenticator.results.observeNonNull(this) { it(this) }
        authenticator.busyState.observe(this) { findViewById<View>(R.id.progress).isVisible = it }
        authenticator.errors.observeNonNull(this) {
            findViewById<TextView>(R.id.text_error).apply { isVisible = true }
                .setText(if (it is IOException) R.string.passport_error_network else R.string.passport_error_unknown)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        authenticator.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        authenticator.saveState(outState)
    }

    override fun onResult(isNewAccount: Boolean, accountConfiguration: AccountConfiguration, allowAutoLogin: Boolean, masterAccount: MasterAccount) {
        setResult(RESULT_OK, Intent().putExtra(LoginResult.KEY_ENVIRONMENT, masterAccount.uid.environment.name).putExtra(LoginResult.KEY_UID, masterAccount.uid.value))
        finish()
    }

    override fun onCancelled() = finish()

    @Suppress("DEPRECATION")
    private fun create(saved: Bundle?): BaseAuthenticator = with(PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()) {
        val properties = LoginProperties.fromBundle(intent.extras!!)
        val configuration = intent.getParcelableExtra<AccountConfiguration>(KEY_CONFIGURATION)!!
        val account = intent.getParcelableExtra<MasterAccount>(KEY_ACCOUNT)
        val analytics = AuthAnalytics("social" + configuration.providerCode?.let { "_$it" }.orEmpty(), properties.analyticsParams)
        val native = SocialNetworkActivity.createIntent(this@SocialActivity, configuration.providerCode).takeIf { isEnabled(flagResolver, configuration) }
        val browser = BrowserHelper.getPreferredBrowserPackage(packageManager) != null
        val relogin = configuration.uid != null
        val mail = configuration.provider == SocialProvider.MAILRU
        when {
            account != null && !mail ->
                if (browser) BrowserBindAuthenticator(properties, configuration, clientChooser, analytics, account, saved)
                else WebViewBindAuthenticator(properties, configuration, analytics, account, saved)
            mail && account != null -> MailPasswordAuthenticator(properties, configuration, accountsRetriever, account, analytics, saved, relogin)
            mail && native != null -> NativeMailOAuthAuthenticator(native, properties, configuration, loginController, analytics, saved, relogin)
            mail && browser -> BrowserMailAuthenticator(properties, configuration, loginController, clientChooser, analytics, saved, relogin)
            mail -> WebViewMailAuthenticator(properties, configuration, loginController, analytics, saved, relogin)
            native != null -> NativeSocialAuthenticator(native, properties, configuration, loginController, analytics, saved, relogin)
            else -> BrowserSocialAuthenticator(properties, configuration, authorizeByCodeUseCase, clientChooser, analytics, saved, relogin, null)
        }
    }

    companion object {
        private const val KEY_CONFIGURATION = "account-configuration"
        private const val KEY_ACCOUNT = "account"

        /** To sign in with [configuration] (a network, or a stored social account to sign in to again), or to link it to [account]. */
        fun createIntent(context: Context, properties: LoginProperties, configuration: AccountConfiguration, account: MasterAccount?): Intent =
            Intent(context, SocialActivity::class.java).putExtras(properties.toBundle()).putExtra(KEY_CONFIGURATION, configuration).putExtra(KEY_ACCOUNT, account)
    }
}
