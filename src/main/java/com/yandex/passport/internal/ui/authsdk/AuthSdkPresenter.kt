/*
 * Keeps the auth-SDK screen's state across recreation. It picks the starting account or opens the
 * system's account chooser, then runs a chain of AuthSdkStep objects on a background task: each
 * execute returns the next step, until null. The view learns of changes only through State lambdas
 * in stateData and launcher events in activityLauncherData. saveState stores the current step and
 * the cancellable flag, and init prefers a restored step over any account found.
 */
package com.yandex.passport.internal.ui.authsdk

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.network.client.BackendClient
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.base.ActivityLauncher
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import com.yandex.passport.legacy.lx.AsyncTask

/**
 * Runs the auth-SDK screen's steps ([AuthSdkStep]) off the main thread for the account asked
 * ([AuthSdkProperties.uid]), the only one stored, or the one the user chooses (in the system's account
 * choice, [activityLauncherData]); its [stateData] is what the screen shows.
 */
internal class AuthSdkPresenter(
    val eventReporter: EventReporter,
    private val accountsRetriever: AccountsRetriever,
    private val accountsUpdater: AccountsUpdater,
    clientChooser: ClientChooser,
    application: Application,
    val properties: AuthSdkProperties,
    personProfileHelper: PersonProfileHelper,
    val suggestedLanguageUseCase: SuggestedLanguageUseCase,
    savedState: Bundle?,
) : BaseViewModel() {
    /**
     * A deferred view update: posting a lambda lets background steps say what to show without
     * holding the view.
     */
    fun interface State {
        fun applyTo(view: AuthSdkView)
    }

    val stateData = MutableLiveData<State>()
    val activityLauncherData = SingleLiveEvent<ActivityLauncher>()
    /**
     * Chosen once, from the environment of the requested uid, or production when no uid was given.
     * Choosing another account later does not change it.
     */
    val client: BackendClient = clientChooser.getBackendClient(properties.uid?.environment ?: Environment.PRODUCTION)

    /**
     * Written by the background loop and read on the main thread.
     */
    @Volatile
    private var step: AuthSdkStep? = null
    /** Giving up the account choice keeps the account shown (else it closes the screen). */
    private var cancellable = savedState?.getBoolean(KEY_CANCELLABLE) ?: false

    init {
        @Suppress("DEPRECATION")
        val saved = savedState?.getParcelable<AuthSdkStep>(KEY_STEP)
        val accounts = accountsRetriever.retrieve().masterAccounts
        // Given a uid that is stored, that account is used. Given a uid that is not stored, the
        // result is null even if only one account is stored. With no uid and exactly one stored
        // account, that account is used. Any other case is null and opens the chooser.
        val account = properties.uid?.let { uid -> accounts.find { it.uid == uid } } ?: accounts.singleOrNull()?.takeIf { properties.uid == null }
        when {
            saved != null -> start(saved)
            account != null -> start(MasterAccountAuthStep(account))
            else -> changeAccount(false)
        }
    }

    /** The user chooses an account among the stored ones. */
    fun changeAccount(cancellable: Boolean) {
        this.cancellable = cancellable
        activityLauncherData.postValue(ActivityLauncher({
            // The intent is built when launched, preselecting the current step's account if there
            // is one.
            AccountManager.newChooseAccountIntent(step?.masterAccount?.androidAccount, null, arrayOf(AccountsRetriever.ACCOUNT_TYPE), null, null, null, null)
        }, REQUEST_CHANGE_ACCOUNT))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CHANGE_ACCOUNT) return
        val name = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        val account = accountsRetriever.retrieve().masterAccounts.find { it.accountName == name }
        when {
            // A cancelled or unknown choice falls through. A non-cancellable chooser closes the
            // screen with an empty result, and a cancellable one leaves the account shown as it
            // was.
            resultCode == Activity.RESULT_OK && account != null -> start(MasterAccountAuthStep(account))
            !cancellable -> onCloseClicked()
        }
    }

    /** Tries again what failed: the permissions of the account shown. */
    fun onNextClicked() {
        // Restarts from the permissions request for the current step's account. Does nothing when
        // no step has an account.
        step?.masterAccount?.let { start(MasterAccountAuthStep(it)) }
    }

    fun onAcceptClicked() {
        (step as? PermissionsStep)?.let { start(it.accept()) }
    }

    fun onCloseClicked() = finishWithResult(AuthSdkResult(null, null))

    fun showPermissions(permissionsResult: ExternalApplicationPermissionsResult, account: MasterAccount) =
        stateData.postValue(State { it.showPermissions(permissionsResult, account) })

    fun finishWithResult(result: AuthSdkResult) = stateData.postValue(State { it.onResult(result) })

    fun onError(e: Exception, account: MasterAccount) = stateData.postValue(State { it.showError(UiError(e.message ?: e.toString(), e), account) })

    /** The backend refused the account's token: it must sign in again before its next use. */
    fun onAccountError(uid: Uid) {
        (accountsRetriever.retrieve().findByUid(uid) as ModernAccount?)?.let { accountsUpdater.invalidateToken(it, ReportEvent.AUTH_SDK_NATIVE) }
    }

    override fun saveState(saveTo: Bundle) {
        // A null step is stored as is, so a restore falls back to the account lookup in init.
        saveTo.putParcelable(KEY_STEP, step)
        saveTo.putBoolean(KEY_CANCELLABLE, cancellable)
    }

    /** Runs [first] and the steps it leads to, in the background. */
    private fun start(first: AuthSdkStep) {
        step = first
        // Uses setValue, so start must run on the main thread, and the account shows before the
        // background work begins.
        first.masterAccount?.let { account -> stateData.value = State { it.onAccountSelected(account) } }
        // The task is handed to addCanceller. Each step gets this presenter and returns the next
        // step, or null to stop. Meanwhile step tracks the step in progress, so saveState stores
        // that one.
        addCanceller(AsyncTask.create {
            var next: AuthSdkStep? = first
            while (next != null) {
                step = next
                next = next.execute(this)
            }
        })
    }

    private companion object {
        const val REQUEST_CHANGE_ACCOUNT = 1
        const val KEY_STEP = "auth_sdk_step"
        const val KEY_CANCELLABLE = "auth_sdk_cancellable"
    }
}
