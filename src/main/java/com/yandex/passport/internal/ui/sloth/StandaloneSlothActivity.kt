/*
 * Hosts a standalone sloth flow. onCreate builds a StandaloneSlothComponent from the intent
 * extras, shows its root view, then runs bind in the lifecycle scope. bind starts three
 * coroutines: one binds the view model to the params and dispatches the outcome to the UI, one
 * reacts to command requests, and one turns results into activity results or a fatal-error dialog.
 * ActivityResultContract starts this activity with SlothParams and maps its result code back.
 */
package com.yandex.passport.internal.ui.sloth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.api.toApiResults
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.sloth.convert
import com.yandex.passport.internal.ui.finishWithResult
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothFatalError
import com.yandex.passport.sloth.SlothFinish
import com.yandex.passport.sloth.SlothLoginResult
import com.yandex.passport.sloth.SlothWishResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiEvent
import dialog.AlertDialogBuilder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import result.ResultCode
import result.StandaloneResult
import util.IntentUtils
import util.Logger

internal class StandaloneSlothActivity : AppCompatActivity() {

    /**
     * Obtained through viewModels, so it outlives configuration changes while the activity and
     * component are rebuilt.
     */
    private val viewModel by viewModels<StandaloneSlothViewModel>()
    /**
     * Assigned in onCreate before bind starts, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var component: StandaloneSlothComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val processComponent = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        // Starting the activity without extras fails here with IllegalStateException.
        val arguments = checkNotNull(intent?.extras) { "no extras data" }
        component = processComponent.createStandaloneSlothComponent(
            StandaloneSlothModule(
                this,
                arguments
            )
        )
        setContentView(component.ui.root)
        // lifecycleScope cancels bind and all of its collectors when the activity is destroyed.
        lifecycleScope.launch { bind() }
    }

    /**
     * coroutineScope keeps bind suspended until all three launches end, and a failure in one
     * cancels the others.
     */
    private suspend fun bind() = coroutineScope {
        launch {
            val result = viewModel.bind(component.params)
            // The bind result is wrapped in a SlothUiEvent and dispatched to the UI that
            // component.ui builds.
            component.ui.onBuildUi().dispatch(SlothUiEvent(result))
        }

        launch {
            viewModel.commandRequests.collect {
                // Reload, Navigate, Retry and Back are ignored, and any other request except Close
                // is only logged.
                when (it) {
                    is SlothCommandRequest.Reload,
                    is SlothCommandRequest.Navigate,
                    is SlothCommandRequest.Retry,
                    is SlothCommandRequest.Back -> { /*nop*/
                    }

                    SlothCommandRequest.Close -> {
                        // result code reported when the sloth is closed
                        setResult(666)
                        finish()
                    }

                    else -> Logger.error("$it is not supported at standalone sloth")
                }
            }
        }

        launch {
            viewModel.results.collect {
                when (it) {
                    // Finishes without setting a result, so the caller gets whatever was set last,
                    // by default RESULT_CANCELED.
                    SlothFinish -> finish()
                    is SlothLoginResult -> sendLoginResult(it)
                    is SlothWishResult -> sendWishResult(it)
                    SlothFatalError -> {
                        val dialogBuilder = AlertDialogBuilder(this@StandaloneSlothActivity, -1)
                        dialogBuilder.setMessage(R.string.passport_fatal_error_dialog_text)
                        dialogBuilder.setTitle(R.string.passport_error_unknown)
                        // The dialog cannot be cancelled, so the only way out is its button, which
                        // finishes the activity.
                        dialogBuilder.setCancelable(false)
                        dialogBuilder.setPositiveButton(R.string.passport_fatal_error_dialog_button) { _, _ ->
                            finish()
                        }
                        dialogBuilder.show()
                    }
                    else -> Logger.error("$it is not supported at standalone sloth")
                }
            }
        }
    }

    private fun sendLoginResult(result: SlothLoginResult) {
        // Login and wish results both go through convert().toApiResults() before being handed to
        // finishWithResult.
        finishWithResult(result.convert().toApiResults())
    }

    private fun sendWishResult(result: SlothWishResult) {
        finishWithResult(result.convert().toApiResults())
    }

    /**
     * Links callers to this activity: the params travel as intent extras, and parseResult returns
     * the raw result intent with a typed code.
     */
    class ActivityResultContract :
        androidx.activity.result.contract.ActivityResultContract<SlothParams, StandaloneResult>() {

        override fun createIntent(context: Context, input: SlothParams): Intent {
            // A new Bundle receives a copy of the params' bundle through putAll and is passed as
            // the extras.
            val extras = Bundle().apply { putAll(input.toBundle()) }
            return IntentUtils.createIntent(context, StandaloneSlothActivity::class.java, extras)
        }

        /**
         * RESULT_OK and RESULT_CANCELED become named codes, and any other code is kept raw, so 666
         * set on Close becomes ResultCode.Other(666).
         */
        override fun parseResult(resultCode: Int, intent: Intent?): StandaloneResult {
            return StandaloneResult(
                resultCode = when (resultCode) {
                    Activity.RESULT_OK -> ResultCode.Ok
                    Activity.RESULT_CANCELED -> ResultCode.Canceled
                    else -> ResultCode.Other(resultCode)
                },
                intent = intent
            )
        }
    }
}
