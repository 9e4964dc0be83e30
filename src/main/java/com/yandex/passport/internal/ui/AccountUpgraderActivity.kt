/*
 * Runs an account-upgrade flow. On creation it reads AccountUpgraderExtras from the intent, asks
 * accountUpgradeLaunchUseCase for an upgrade URL and account, and launches StandaloneSlothActivity
 * with an AccountUpgrade variant. The sloth result is turned into an AuthResult and passed to
 * onResult, which reports success or a refusal for the extras' uid, then finishes with the
 * converted result. A launch failure shows a toast and goes through onResult as a Failure.
 * upgraderExtras is set in onCreate before any result can arrive, and the refusal path depends on
 * that.
 */
package com.yandex.passport.internal.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.AuthResult
import com.yandex.passport.api.AuthResultConverter
import com.yandex.passport.common.properties.CommonProperties
import com.yandex.passport.common.url.UrlHelper
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent
import com.yandex.passport.internal.sloth.SlothUtils
import com.yandex.passport.internal.ui.sloth.StandaloneSlothActivity
import com.yandex.passport.internal.upgrader.AccountUpgradeLaunchUseCase
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import result.StandaloneResult

internal class AccountUpgraderActivity : AppCompatActivity() {
    private lateinit var binding: ProgressUi
    private lateinit var upgraderExtras: AccountUpgraderExtras

    /**
     * Registered when the activity is constructed, as the Activity Result API requires
     * registration before the activity starts; each result is handed to processResult.
     */
    private val resultLauncher = registerForActivityResult(StandaloneSlothActivity.ActivityResultContract()) { result: StandaloneResult -> processResult(result) }

    /**
     * Any non-Success result, including cancellation or a launch error, is reported as a refusal
     * for the uid taken from the extras.
     */
    private suspend fun onResult(result: AuthResult) {
        if (result is AuthResult.Success) {
            getPassportProcessGlobalComponent().accountUpgradeSuccessUseCase.execute(result = result)
        } else {
            val uid = upgraderExtras.uid
            getPassportProcessGlobalComponent().accountUpgradeRefuseUseCase.execute(
                uid = uid
            )
        }
        finishWithResult(AuthResultConverter.convert(result))
    }

    private fun processResult(result: StandaloneResult) {
        val result = AuthResult.fromActivityResult(result)
        // The coroutine runs in a NonCancellable scope rather than lifecycleScope, so reporting
        // and finishing are not cancelled if the activity is being destroyed.
        CoroutineScope(NonCancellable).launch {
            onResult(result)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressUi(this).also {
            setContentView(it.root)
        }

        // Missing extras throw IllegalStateException, which stops the activity during creation.
        val extras = intent.extras ?: error("no extras in $intent")
        upgraderExtras = AccountUpgraderExtras.fromExtras(extras)


        lifecycleScope.launch {
            val result = getPassportProcessGlobalComponent().accountUpgradeLaunchUseCase.execute(
                params = AccountUpgradeLaunchUseCase.UpgradeLaunchParams(
                    context = this@AccountUpgraderActivity,
                    loadAccountsParams = upgraderExtras
                )
            )
            // The account uid is needed twice: checkNotNull fails with a message when it is
            // missing, and the later !! only runs after that check has passed.
            result.onSuccess { urlResult ->
                if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "result url " + UrlHelper.sanitize(urlResult.url))
                resultLauncher.launch(
                    SlothParams(
                        SlothVariant.AccountUpgrade(
                            url = urlResult.url,
                            uid = checkNotNull(
                                urlResult.account?.uid
                            ) { "no uid in the result" },
                            environment = SlothUtils.toEnvironment(upgraderExtras.environment)
                        ),
                        SlothUtils.toCommonEnvironment(urlResult.account!!.uid.environment),
                        common = CommonProperties(
                            forceCloseOnDone = true
                        )
                    )
                )
            }
            // onResult is a suspend function, so on this path it runs inside this lifecycleScope
            // coroutine, not the NonCancellable scope used for sloth results.
            result.onFailure {
                Toast.makeText(this@AccountUpgraderActivity, "Error $it", Toast.LENGTH_SHORT)
                    .show()
                if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "Failed to create webcard intent", it)
                onResult(AuthResult.Failure(it))
            }
        }
    }
}
