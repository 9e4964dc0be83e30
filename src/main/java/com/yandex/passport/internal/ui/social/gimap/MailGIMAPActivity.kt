package com.yandex.passport.internal.ui.social.gimap

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.base.BaseActivity

/**
 * Signs in to a mailbox of an outside mail service, step by step in its container: the address
 * (and password), then the IMAP and SMTP servers. It finishes with the account signed in to (as a
 * login result), or with [RESULT_LOGIN_TYPE] when the mailbox's service signs in on its own.
 */
class MailGIMAPActivity : BaseActivity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        val component = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        val environment = intent.getParcelableExtra<Environment>(KEY_ENVIRONMENT)!!
        val account = intent.getParcelableExtra<MasterAccount>(KEY_ACCOUNT)
        // made before super.onCreate restores the steps, which find it
        val model = ViewModelProvider(this, viewModelFactory {
            initializer { GimapViewModel(environment, AuthProperties.of(environment, account), component.accountsUpdater) }
        })[GimapViewModel::class.java]
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passport_activity_gimap)
        model.signedInAccount.observe(this) {
            finishWith(RESULT_OK, Intent().putExtra(LoginResult.KEY_ENVIRONMENT, it.uid.environment.name).putExtra(LoginResult.KEY_UID, it.uid.value))
        }
        model.loginTypes.observe(this) { (email, loginType) ->
            finishWith(RESULT_LOGIN_TYPE, Intent().putExtra(KEY_EMAIL, email).putExtra(KEY_LOGIN_TYPE, loginType.name))
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, GimapIdentifierFragment.newInstance(), GimapIdentifierFragment.TAG).commit()
        }
    }

    private fun finishWith(resultCode: Int, data: Intent) {
        setResult(resultCode, data)
        finish()
    }

    companion object {
        /** The mailbox's service ([KEY_LOGIN_TYPE], a [LoginType]) signs in on its own: the caller starts that for [KEY_EMAIL]. */
        const val RESULT_LOGIN_TYPE = RESULT_FIRST_USER
        const val KEY_EMAIL = "email"
        const val KEY_LOGIN_TYPE = "login_type"
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_ACCOUNT = "account"

        /** To sign in on the properties' primary environment: anew, or again to [account]. */
        fun createIntent(context: Context, loginProperties: LoginProperties, account: MasterAccount?): Intent =
            Intent(context, MailGIMAPActivity::class.java)
                .putExtra(KEY_ENVIRONMENT, loginProperties.filter.primaryEnvironment as Parcelable)
                .putExtra(KEY_ACCOUNT, account)
    }
}
