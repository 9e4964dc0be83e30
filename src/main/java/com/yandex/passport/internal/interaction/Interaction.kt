package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper
import com.yandex.passport.internal.ui.util.NotNullMutableLiveData
import com.yandex.passport.internal.ui.util.SingleLiveEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Work a screen's model starts, on the main thread: [loading] while it runs, its failures as [errors]; [cancel] stops it. */
abstract class Interaction {
    val errors = SingleLiveEvent<UiError>()
    val loading = NotNullMutableLiveData.create(false)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    protected fun launch(block: suspend () -> Unit) {
        scope.launch {
            loading.value = true
            try {
                block()
            } catch (e: Exception) {
                if (e !is CancellationException) errors.value = UiError(e.message ?: e.toString(), e)
            } finally {
                loading.value = false
            }
        }
    }

    /** Runs [call] off the main thread: its result goes to [onSuccess]; its failure, as the error it stands for, to [target] (or to [onFailure]). */
    protected fun <R> launchCall(
        target: MutableLiveData<UiError>, call: () -> R, onFailure: (Throwable) -> Unit = { target.value = DomikErrorMapper().map(it) }, onSuccess: (R) -> Unit,
    ) = launch { runCatching { withContext(Dispatchers.IO) { call() } }.fold(onSuccess, onFailure) }

    fun cancel() = scope.cancel()
}

/** Loads the stored accounts off the main thread and hands them, with the properties given, to [onLoaded]. */
class LoginInteractor(
    private val accountsRetriever: AccountsRetriever,
    private val onLoaded: (AccountMapper, List<MasterAccount>, LoginProperties) -> Unit,
) : Interaction() {
    fun sideEffect(properties: LoginProperties) = launch {
        val accounts = withContext(Dispatchers.IO) { accountsRetriever.retrieve() }
        onLoaded(accounts, accounts.masterAccounts, properties)
    }
}
