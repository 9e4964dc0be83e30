/*
 * Shows the gimap address form with its password field, and prefills the address when the extras
 * carry the uid of a stored account. Each click signs in through the login controller on the
 * primary environment of the login properties' filter. Success sets RESULT_OK with the uid's
 * bundle and finishes; failure keeps the activity open.
 */
package com.yandex.passport.internal.ui.social

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.Uid
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.base.BaseActivity
import kotlinx.coroutines.launch

/**
 * Signs in to a mailbox by its address and password (a form like gimap's first step), or again to
 * the stored one whose uid it is given. Finishes with the account's uid.
 */
class MailPasswordLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passport_fragment_gimap_identifier)
        val component = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        val environment = LoginProperties.fromBundle(intent.extras!!).filter.primaryEnvironment
        val email = findViewById<EditText>(R.id.gimap_edit_email)
        val password = findViewById<EditText>(R.id.gimap_edit_password).apply { visibility = View.VISIBLE }
        // Without a uid in the extras, or with one that no stored account has, the address stays
        // empty.
        Uid.from(intent.extras!!)?.let(component.accountsRetriever.retrieve()::findByUid)?.let { email.setText(it.login) }
        findViewById<View>(R.id.gimap_button_next).setOnClickListener {
            // The login runs in the lifecycle scope, so it is cancelled if the activity is
            // destroyed first; any failure shows the same password mismatch message.
            lifecycleScope.launch {
                component.loginController.login(UserCredentials(environment, email.text.toString(), password.text.toString()), null, AnalyticsFromValue.fromLogin(), null, null)
                    .onSuccess { setResult(RESULT_OK, Intent().putExtras(it.uid.toBundle())).also { finish() } }
                    .onFailure { password.error = getString(R.string.passport_error_password_not_matched) }
            }
        }
    }

    companion object {
        /**
         * Without a uid an empty bundle is added, so the extras hold only the properties.
         */
        @JvmStatic
        fun createIntent(context: Context, loginProperties: LoginProperties, uid: Uid?): Intent =
            Intent(context, MailPasswordLoginActivity::class.java).putExtras(loginProperties.toBundle()).putExtras(uid?.toBundle() ?: Bundle())
    }
}
