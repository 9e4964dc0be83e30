package com.yandex.passport.internal.ui.social.authenticators

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AuthAnalytics
import com.yandex.passport.internal.analytics.SocialAuthAnalytics
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.base.ActivityLauncher
import com.yandex.passport.internal.ui.social.SocialAuthListener
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import com.yandex.passport.legacy.lx.AvatarLoadingTask
import com.yandex.passport.legacy.lx.Cancellers

/**
 * A social sign-in flow, kept by its host (SocialActivity) while it runs: the host [start]s it,
 * starts the activities it asks for ([launches], each under its request code, 100-107) and hands it
 * their results ([onActivityResult]). It ends with the account signed in to or linked, or cancelled
 * ([results], told to the host's [SocialAuthListener]), or with an error shown ([errors]).
 * [busyState] is on while a step works.
 */
abstract class BaseAuthenticator(
    @JvmField protected val loginProperties: LoginProperties,
    @JvmField protected val configuration: AccountConfiguration,
    @JvmField protected val authAnalytics: AuthAnalytics,
    private val savedInstanceState: Bundle?,
    private val allowAutoLogin: Boolean,
) : ViewModel() {
    @JvmField
    protected val socialAuthAnalytics =
        SocialAuthAnalytics(PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().eventReporter.analyticsTracker)

    val launches = SingleLiveEvent<ActivityLauncher>()
    val results = SingleLiveEvent<(SocialAuthListener) -> Unit>()
    val errors = SingleLiveEvent<Throwable>()
    val busyState = MutableLiveData(false)
    private val disposables = Cancellers()

    /** Starts the flow; made again after its process was gone, it restores its state instead and awaits its step's result. */
    fun start() = if (savedInstanceState != null) restoreState(savedInstanceState) else launchAuthFlow()

    protected open fun launchAuthFlow() {
        busyState.value = true
    }

    protected open fun startLauncher(launcher: ActivityLauncher) = launches.setValue(launcher)

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    protected open fun onCancel() = results.setValue { it.onCancelled() }

    protected open fun onError(error: Throwable) {
        busyState.value = false
        errors.value = error
    }

    /** Ends with [account], which the social profile was linked to. */
    protected fun finishLinking(account: MasterAccount) = finish(false, account)

    /** Ends with [account], signed in to. */
    protected fun onAccountFetched(account: MasterAccount) = finish(true, account)

    private fun finish(isNewAccount: Boolean, account: MasterAccount) {
        busyState.value = false
        results.value = { it.onResult(isNewAccount, configuration, allowAutoLogin, account) }
    }

    protected fun addDisposable(task: AvatarLoadingTask) = disposables.add(task)

    open fun saveState(outState: Bundle) {}

    open fun restoreState(savedInstanceState: Bundle?) {}

    override fun onCleared() = disposables.cancel()
}

/** A flow that signs in to the account its steps' results give; its start is reported under [getAuthMethodName]. */
abstract class BaseLoginAuthenticator(
    loginProperties: LoginProperties,
    configuration: AccountConfiguration,
    authAnalytics: AuthAnalytics,
    savedInstanceState: Bundle?,
    browserAutoLogin: Boolean,
) : BaseAuthenticator(loginProperties, configuration, authAnalytics, savedInstanceState, browserAutoLogin) {
    override fun launchAuthFlow() {
        socialAuthAnalytics.reportStart(authAnalytics, getAuthMethodName())
        super.launchAuthFlow()
    }

    protected abstract fun getAuthMethodName(): String
}
