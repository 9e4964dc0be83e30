package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.api.BouncerResult
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.MasterCredentials
import com.yandex.passport.internal.core.accounts.AccountsRemover
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.network.client.BackendClient
import com.yandex.passport.internal.report.reporters.AccountReportType
import com.yandex.passport.internal.report.reporters.BouncerReporter
import com.yandex.passport.internal.ui.bouncer.loading.ConnectionStatusProvider
import com.yandex.passport.internal.ui.bouncer.model.BouncerEvent
import com.yandex.passport.internal.ui.bouncer.model.BouncerEvents
import com.yandex.passport.internal.ui.bouncer.model.BouncerProperties
import com.yandex.passport.internal.ui.bouncer.model.BouncerState
import com.yandex.passport.internal.ui.bouncer.model.Pages
import com.yandex.passport.sloth.SlothCancelResult
import com.yandex.passport.sloth.SlothFinish
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothLoginResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.withContext
import mvi.store.Actor

/** Routes a sign-in: the stored accounts, and the one its properties select. */
internal class RouteActor(private val accountsRetriever: AccountsRetriever) : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) = actions.filterIsInstance<BouncerState.Route>().map { action ->
        val accounts = withContext(Dispatchers.IO) { accountsRetriever.retrieve().masterAccounts }
        val selected = accounts.find { it.uid == action.properties.selectedUid }
        BouncerState.BouncerStateUpdate(BouncerProperties(action.properties), selected, false, accounts, selected != null, false)
    }
}

/** Runs (again) what the loading page waits for. */
internal class RunPendingActor : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) =
        actions.filterIsInstance<BouncerState.CheckConnection>().map { it.pending }
}

/** Starts the web sign-in the page is routed to. */
internal class ShowSlothActor : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) =
        actions.filterIsInstance<BouncerState.Slot>().map { BouncerState.StartSloth(it.params) }
}

/**
 * The session's requests and results: closing, cancelling or finishing ends the sign-in cancelled;
 * a login goes to be verified; another result ends it failed.
 */
internal class SessionEventsActor(private val events: BouncerEvents) : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>): Flow<BouncerState> = merge(
        events.commandRequests().filterIsInstance<SlothCommandRequest.Close>().map { BouncerState.Finish(BouncerResult.Cancelled) },
        events.results().map { result ->
            when (result) {
                is SlothLoginResult -> BouncerState.Verify(result.uid)
                SlothCancelResult, SlothFinish -> BouncerState.Finish(BouncerResult.Cancelled)
                else -> BouncerState.Finish(BouncerResult.Failure(IllegalStateException("$result")))
            }
        },
    )
}

/** The page's login is the account stored under its uid. */
internal class VerifyResultAction(private val accountsRetriever: AccountsRetriever) : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) = actions.filterIsInstance<BouncerState.Verify>().map { action ->
        withContext(Dispatchers.IO) { accountsRetriever.retrieve().findByUid(action.uid) }?.let { BouncerState.ClientToken(it) }
            ?: BouncerState.Finish(BouncerResult.Failure(PassportAccountNotFoundException(action.uid)))
    }
}

/**
 * The app's client token for the account signed in to, to finish with. When the fetch fails the
 * loading page offers to fetch again at once; a refused master token removes the account.
 */
internal class GetClientTokenAction(
    private val backendClient: BackendClient,
    private val credentials: MasterCredentials,
    private val applicationDetails: ApplicationDetailsProvider,
) : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) = actions.filterIsInstance<BouncerState.ClientToken>().map { action ->
        val account = action.account
        runCatching {
            withContext(Dispatchers.IO) {
                backendClient.getClientToken(account.masterToken, credentials, applicationDetails.applicationPackageName, applicationDetails.applicationVersion)
            }
        }.fold(
            { BouncerState.Finish(BouncerResult.Success(account.uid, it.value)) },
            {
                if (it is CommonException) BouncerState.DeleteAccount(account, it)
                else BouncerState.Loading(Pages.Connection(action, object : ConnectionStatusProvider { override val connectionStatus = flowOf(true) }))
            },
        )
    }
}

/** Removes the account whose token was refused; the sign-in fails. */
internal class DeleteAccountAction(private val accountsRemover: AccountsRemover) : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) = actions.filterIsInstance<BouncerState.DeleteAccount>().map { action ->
        withContext(Dispatchers.IO) { runCatching { accountsRemover.remove(action.account.uid, AccountReportType.REMOVE_ACCOUNT_API) } }
        BouncerState.Finish(BouncerResult.Failure(action.cause))
    }
}

/** Reports how the sign-in ended. */
internal class ReportResultActor(private val reporter: BouncerReporter) : Actor<BouncerState, BouncerEvent> {
    override fun act(actions: Flow<BouncerState>, state: Flow<BouncerEvent>) =
        actions.filterIsInstance<BouncerState.Finish>().transform<BouncerState.Finish, BouncerState> {
            reporter.reportResult(it.result.toString())
        }
}
