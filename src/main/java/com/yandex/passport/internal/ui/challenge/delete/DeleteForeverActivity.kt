/*
 * Runs the permanent account deletion challenge, driving the screen from DeleteForeverViewModel
 * state until that state becomes Finish. transformResult collects the state flow and renders each
 * state through consumeViewState: a confirmation dialog, a web slab or a bouncer launch. Dialog
 * buttons and the bouncer callback both report back through handleEvent, so the view model picks
 * the next state. The Finish result is turned into the activity result code, with no result
 * bundle.
 */
package com.yandex.passport.internal.ui.challenge.delete

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.yandex.passport.api.Uid
import com.yandex.passport.R
import com.yandex.passport.api.AccountType
import com.yandex.passport.api.BouncerResult
import com.yandex.passport.api.DeleteForeverResult
import com.yandex.passport.api.DeleteForeverResultMapper
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverViewModel.Event
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverViewModel.State
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import util.IntentUtils
import util.KeyboardUtils

internal class DeleteForeverActivity : ChallengeActivity<DeleteForeverResult>() {

    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires. Each bouncer outcome becomes a view model event, and result kinds not listed here
     * are reported as an Error event.
     */
    private val resultLauncher = registerForActivityResult(BouncerActivity.ResultContract()) { result ->
        when (result) {
            is BouncerResult.Success ->
                getViewModel().handleEvent(Event.Success)
            is BouncerResult.Cancelled ->
                getViewModel().handleEvent(Event.Cancel)
            is BouncerResult.Failure ->
                getViewModel().handleEvent(Event.Error(result.throwable))
            is BouncerResult.Forbidden ->
                getViewModel().handleEvent(Event.Forbidden)
            else ->
                getViewModel().handleEvent(Event.Error(IllegalStateException("DeleteForeverActivity not support this bouncer answer: $result")))
        }
    }

    private val viewModelLazy = viewModels<DeleteForeverViewModel>()

    override fun readInput(bundle: Bundle): Uid = Uid.from(bundle)

    /**
     * The success flag is ignored; the result comes only from the first Finish state, and this
     * suspends until one arrives. onEach runs before the filter, so every earlier state is
     * rendered; Finish also passes through consumeViewState, which does nothing for it.
     */
    override suspend fun transformResult(success: Boolean, input: Uid): DeleteForeverResult {
        val finalState = getViewModel().state.onEach { consumeViewState(it) }
            .filterIsInstance<State.Finish>()
            .first()

        return finalState.result
    }

    override fun createComponent(component: PassportProcessGlobalComponent, extras: Bundle): DeleteForeverActivityComponent {
        return component.createDeleteForeverActivityComponent(
            DeleteForeverConfig(this, extras)
        )
    }

    override fun getViewModel(): DeleteForeverViewModel = viewModelLazy.value

    /**
     * The outcome travels only in this code, since resultBundle returns null.
     */
    override fun resultCode(result: DeleteForeverResult): Int = DeleteForeverResultMapper.toActivityResult(result).resultCode()

    override fun resultBundle(result: DeleteForeverResult): Bundle? = null

    private fun showDeleteConfirmation() {
        // The keyboard is hidden before the dialog appears. Dismissing the dialog with back or an
        // outside tap counts as Cancel, the same as the negative button.
        KeyboardUtils.hideKeyboard(ui.root)
        AlertDialog.Builder(this)
            .setMessage(R.string.passport_phonish_permanent_deletion_alert_text)
            .setPositiveButton(R.string.passport_native_to_browser_prompt_confirmation_title) { _, _ -> getViewModel().handleEvent(Event.Confirm) }
            .setNegativeButton(R.string.passport_native_to_browser_prompt_refusal_title) { _, _ -> getViewModel().handleEvent(Event.Cancel) }
            .setOnCancelListener { getViewModel().handleEvent(Event.Cancel) }
            .show()
    }

    private fun consumeViewState(state: State) {
        when (state) {
            is State.ShowConfirmation -> {
                showDeleteConfirmation()
            }
            is State.ShowWebView -> {
                val slab = activityComponent.webSlab
                slab.load(state.url)
                showSlab(slab)
            }
            is State.ShowBouncer -> {
                // Nothing waits here; the bouncer's answer arrives later in the resultLauncher
                // callback.
                resultLauncher.launch(buildBouncerProperties(state.uid, state.isPhonish))
            }
            is State.Finish -> {
                // Do nothing
            }
        }
    }

    /**
     * Preselects the uid and limits the account filter to the uid's primary environment, with the
     * source and the secondary environment set to null. When isPhonish is true, the filter also
     * includes phonish accounts.
     */
    private fun buildBouncerProperties(
        uid: Uid, isPhonish: Boolean,
    ): LoginProperties {
        val loginPropertiesBuilder = LoginProperties.Builder()
            .setSource(null)

        val filterBuilder = Filter
            .Builder()
            .setSecondaryEnvironment(null)

        filterBuilder.setPrimaryEnvironment(uid.environment)

        if (isPhonish) {
            filterBuilder.includeAccountType(AccountType.PHONISH)
        }

        loginPropertiesBuilder.setFilter(filterBuilder.build())
        loginPropertiesBuilder.selectAccount(uid)

        return loginPropertiesBuilder.build()
    }

    companion object {
        fun createIntent(context: Context, uid: Uid): Intent {
            val extras = Bundle()
            // The extras hold only the uid's bundle entries, matching the Uid.from parsing in
            // readInput.
            arrayOf(uid.toBundle()).forEach { extras.putAll(it) }
            return IntentUtils.createIntent(context, DeleteForeverActivity::class.java, extras)
        }
    }
}
