/*
 * Chooses which login screen to open and builds the Intent for it. onFirstStart runs
 * createRoutingData in viewModelScope and emits the chosen RoutingResult on routingData, which the
 * host then passes back to createRoutingIntent. The native flow wins when it is enabled and
 * available. Otherwise a mailish "other" login goes to the GIMAP mail flow, and anything else goes
 * to the web flow.
 */
package com.yandex.passport.internal.ui.router

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.SocialConfiguration
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.social.gimap.MailGIMAPActivity
import com.yandex.passport.internal.usecase.LoadAccountsUseCase
import com.yandex.passport.internal.util.NativeFlowUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

internal class LoginRouterViewModel : ViewModel() {

    private val component: PassportProcessGlobalComponent =
        PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
    private val loadAccountsUseCase = component.getLoadAccountsUseCase()

    /**
     * Built with default arguments, so it has no replay: a result emitted before anything collects
     * routingData is not delivered.
     */
    private val routingDataFlow = MutableSharedFlow<RoutingResult>()

    val routingData: SharedFlow<RoutingResult>
        get() = routingDataFlow

    fun onFirstStart(context: Context, loginProperties: LoginProperties) {
        viewModelScope.launch {
            routingDataFlow.emit(createRoutingData(context, loginProperties))
        }
    }

    /**
     * Each RoutingResult subtype maps to exactly one activity. The native flow keeps only the
     * theme and primary environment from the login properties and is marked non-standalone.
     */
    fun createRoutingIntent(context: Context, data: RoutingResult): Intent {
        return when (data) {
            is RoutingResult.NativeFlow -> GlobalRouterActivity.createIntent(
                context,
                RouterProperties.Builder().setTheme(data.loginProperties.theme)
                    .setEnvironment(data.loginProperties.filter.primaryEnvironment).setStandalone(false).build()
            )

            is RoutingResult.WebFlow -> BouncerActivity.createIntent(context, data.loginProperties)
            is RoutingResult.MailOAuthFlow -> MailGIMAPActivity.createIntent(context, data.loginProperties, data.account)
        }
    }

    /**
     * The branches are checked in order, so the accounts are never awaited when the native flow is
     * chosen.
     */
    private suspend fun createRoutingData(
        context: Context, loginProperties: LoginProperties
    ): RoutingResult {
        // Accounts are loaded only once something awaits them.
        val accountsLoadPromise = CoroutineScope(coroutineContext).async(start = CoroutineStart.LAZY) {
            loadAccountsUseCase.invoke(loginProperties)
        }

        return when {
            loginProperties.isNativeFlowEnabled && NativeFlowUtil.isAvailable(context) -> {
                RoutingResult.NativeFlow(loginProperties)
            }

            // This check may await the accounts. The else branch awaits the same Deferred again,
            // which returns the stored result instead of loading a second time.
            !isGimapMailish(loginProperties, accountsLoadPromise) -> {
                RoutingResult.WebFlow(loginProperties)
            }

            else -> {
                // The account can be null if MAILISH_OTHER matched without a selected id or name,
                // or if the lookup found nothing.
                val account = getSelectedAccount(accountsLoadPromise, loginProperties)
                RoutingResult.MailOAuthFlow(loginProperties, account)
            }
        }
    }

    private suspend fun getSelectedAccount(
        accountsLoadPromise: Deferred<LoadAccountsUseCase.Result>,
        loginProperties: LoginProperties
    ): MasterAccount? {
        val accountsSnapshot = accountsLoadPromise.await().accountsSnapshot
        return selectAccount(accountsSnapshot, loginProperties)
    }

    private suspend fun isGimapMailish(
        loginProperties: LoginProperties, accountsLoadPromise: Deferred<LoadAccountsUseCase.Result>
    ): Boolean {
        // MAILISH_OTHER goes to GIMAP without reading accounts. In every other case, the selected
        // account must exist and have provider code "other".
        if (loginProperties.socialConfiguration == SocialConfiguration.MAILISH_OTHER) {
            return true
        } else {
            val account = getSelectedAccount(accountsLoadPromise, loginProperties)
            return account != null && "other" == account.socialProviderCode
        }
    }

    private fun selectAccount(
        accountsSnapshot: AccountMapper, loginProperties: LoginProperties
    ): MasterAccount? {
        return when {
            // The id takes priority: when both the id and the name are set, the name is ignored.
            loginProperties.selectedAccountId != null -> accountsSnapshot.findById(loginProperties.selectedAccountId)
            loginProperties.selectedAccountName != null -> accountsSnapshot.findByName(loginProperties.selectedAccountName)
            else -> null
        }
    }
}
