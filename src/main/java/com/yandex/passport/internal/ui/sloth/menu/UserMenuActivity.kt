/*
 * Runs the user menu screen for a sloth flow and turns its outcomes into an activity result.
 * onCreate builds a per-screen component from the intent's UserMenuProperties, shows the sloth UI
 * and launches bind in lifecycleScope. bind renders the state returned by the view model, then
 * collects command requests, sloth results and user menu events. Most outcomes end the activity
 * through finishWithResult with a PassportResult wrapped by ResultMapper. The component must exist
 * before bind runs, because every collector reads it.
 */
package com.yandex.passport.internal.ui.sloth.menu

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.PassportResult
import com.yandex.passport.api.ResultMapper
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.properties.UserMenuProperties
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEvent
import com.yandex.passport.internal.ui.finishWithResult
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import com.yandex.passport.sloth.SlothCancelResult
import com.yandex.passport.sloth.SlothCrashResult
import com.yandex.passport.sloth.SlothErrorResult
import com.yandex.passport.sloth.SlothFinishResult
import com.yandex.passport.sloth.ui.SlothUiStateUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

internal class UserMenuActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before super.onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var globalComponent: PassportProcessGlobalComponent
    private lateinit var component: UserMenuComponent
    private val viewModel: UserMenuViewModel by viewModels()

    /**
     * The CoroutineScope(currentCoroutineContext()) launches below inherit this coroutineScope's
     * Job, so bind suspends until every collector ends and is cancelled along with it.
     */
    private suspend fun bind() = coroutineScope {
        launch {
            // Rendering waits for viewModel.bind to return a state, so the sloth UI is drawn only
            // after binding.
            val state = viewModel.bind(component.params)
            component.uiController.slothUi.render(SlothUiStateUpdate(state))
        }
        val commandRequests = viewModel.commandRequests
        CoroutineScope(currentCoroutineContext()).launch {
            commandRequests.collect {
                // Any command request is unsupported here, so each one leads to an error result
                // through the callback given to showButton.
                component.uiController.showButton(false) {
                    showError("$it is not supported at user menu sloth")
                }
            }
        }
        val slothResults = viewModel.slothResults
        CoroutineScope(currentCoroutineContext()).launch {
            slothResults.collect { slothResult ->
                when (slothResult) {
                    SlothCrashResult -> component.uiController.showButton(false) {
                        showError("Sloth returned crash")
                    }
                    is SlothFinishResult -> {
                        // True only when the first error reports a lost connection; an empty
                        // errors list gives null from firstOrNull, so isError is false.
                        val isError = slothResult.errors.firstOrNull()?.isLostConnection() == true
                        component.uiController.showButton(isError) {
                            showResult(slothResult)
                        }
                    }
                    // A cancel result finishes with PassportResult.Cancel, the same result the
                    // back click sends.
                    SlothCancelResult -> finishWithResult(ResultMapper.wrap(PassportResult.Cancel))
                    is SlothErrorResult -> finishWithResult(
                        ResultMapper.wrap(
                            PassportResult.Sloth(
                                slothResult.status,
                                slothResult.message
                            )
                        )
                    )
                    else -> component.uiController.showButton(false) {
                        // Result types not matched above are reported as an unsupported-result
                        // error instead of being dropped.
                        showError("$slothResult is not supported at user menu sloth")
                    }
                }
            }
        }
        val userMenuEvents = viewModel.userMenuEvents
        CoroutineScope(currentCoroutineContext()).launch {
            userMenuEvents.collect {
                // Only Performed events finish the screen; every other UserMenuEvent is ignored.
                if (it is UserMenuEvent.Performed) {
                    finishWithResult(
                        ResultMapper.wrap(
                            PassportResult.Performer(it.action, it.data)
                        )
                    )
                }
            }
        }
    }

    private fun createComponentParams(): UserMenuComponentParams {
        // Missing extras yield null, which checkNotNull turns into an IllegalStateException, so
        // the screen cannot start without properties.
        val properties = intent.extras?.let { UserMenuProperties.fromBundle(it) }
        checkNotNull(properties) { "no userMenuProperties provided" }
        return UserMenuComponentParams(this, properties)
    }

    private fun showResult(result: SlothFinishResult) {
        // ResultMapper.fromSloth converts the finish result into a PassportResult before it is
        // wrapped.
        finishWithResult(ResultMapper.wrap(ResultMapper.fromSloth(result)))
    }

    private fun showError(errorMessage: String) {
        finishWithResult(ResultMapper.wrap(PassportResult.Error(Throwable(errorMessage))))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "onCreate(savedInstanceState=$savedInstanceState)")
        }

        globalComponent = getPassportProcessGlobalComponent()
        super.onCreate(savedInstanceState)

        // Built after super.onCreate because its params come from the intent and it supplies the
        // root view for setContentView.
        component = globalComponent.createUserMenuActivityComponent(createComponentParams())
        setContentView(component.uiController.slothUi.root)
        component.uiController.onBackClick {
            finishWithResult(ResultMapper.wrap(PassportResult.Cancel))
        }

        // Launching in lifecycleScope cancels bind and all its collectors when the activity is
        // destroyed.
        lifecycleScope.launch {
            bind()
        }
    }
}
