/*
 * Runs a logout challenge for the account whose uid comes from the login properties in the intent
 * extras. It reports only a result code. The behaviour stored in the same extras is handed to the
 * view model before the base class loads the result. Those extras also feed the component built
 * through LogoutConfig.
 */
package com.yandex.passport.internal.ui.challenge.logout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.ChallengeActivityComponent
import util.IntentUtils

class LogoutActivity : ChallengeActivity<Boolean>() {

    @get:JvmName("logoutViewModel")
    private val viewModel: LogoutViewModel by viewModels()

    override suspend fun loadResult(input: Uid): Boolean {
        // Null extras, or a null from fromBundle, fall back to DROP_CLIENT_TOKEN.
        val behaviour = intent.extras?.let { LogoutBehaviour.fromBundle(it) }
                ?: LogoutBehaviour.DROP_CLIENT_TOKEN
        // This is set before delegating, so a session the view model creates afterwards uses this
        // behaviour instead of the default.
        viewModel.behaviour = behaviour
        return super.loadResult(input)
    }

    override fun readInput(bundle: Bundle): Uid =
        LoginProperties.fromBundle(bundle).uid

    override suspend fun transformResult(success: Boolean, input: Uid): Boolean = success

    override fun createComponent(
        component: PassportProcessGlobalComponent, extras: Bundle,
    ): ChallengeActivityComponent =
        component.createLogoutActivityComponent(LogoutConfig(this, extras))

    override fun getViewModel(): LogoutViewModel = viewModel

    /**
     * No result bundle is returned, so the outcome reaches the caller only through this code:
     * RESULT_OK for true and 6 otherwise.
     */
    override fun resultCode(result: Boolean): Int =
        if (result) Activity.RESULT_OK else 6

    override fun resultBundle(result: Boolean): Bundle? = null

    companion object {
        fun createIntent(
            context: Context,
            properties: LoginProperties,
            behaviour: LogoutBehaviour
        ): Intent {
            // Merge login properties and logout behaviour into one extras bundle
            val bundles = arrayOf(properties.toBundle(), behaviour.toBundle())
            // Bundles are copied in order, so a key present in both would keep the behaviour
            // bundle's value.
            val extras = Bundle()
            for (bundle in bundles) {
                extras.putAll(bundle)
            }
            return IntentUtils.createIntent(context, LogoutActivity::class.java, extras)
        }
    }
}
