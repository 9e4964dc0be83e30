/*
 * Each actor but one filters the store's actions for a single type and maps each match to the next
 * action. The chain runs Route → ChooseSignIn, CheckConnection → its pending action, Slot →
 * StartSloth, Verify → ClientToken or a failed Finish, ClientToken → a successful Finish,
 * DeleteAccount or a retry page, and DeleteAccount → a failed Finish. Finish is only reported.
 * SessionEventsActor ignores the actions and instead turns the shared BouncerEvents flows into
 * actions. Account storage and network calls run on Dispatchers.IO, and no actor reads the state
 * flow.
 */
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
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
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
internal class RouteActor(private val accountsRetriever: AccountsRetriever) : Actor<BouncerAction, BouncerState> {
    /**
     * The stored accounts are read fresh for each Route.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) = actions.filterIsInstance<BouncerAction.Route>().map { action ->
        val accounts = withContext(Dispatchers.IO) { accountsRetriever.retrieve().masterAccounts }
        // This is null when no stored account's uid equals the selected uid.
        val selected = accounts.find { it.uid == action.properties.selectedUid }
        // The arguments are positional: masterAccount = selected, isAutoLogin = false, isRelogin =
        // selected != null, isAccountPicker = false. For example, a selected uid that matches a
        // stored account gives a relogin with that account.
        BouncerAction.ChooseSignIn(BouncerProperties(action.properties), selected, false, accounts, selected != null, false)
    }
}

/** Runs (again) what the loading page waits for. */
internal class RunPendingActor : Actor<BouncerAction, BouncerState> {
    /**
     * The reducer leaves CheckConnection as state, so this re-emits the wrapped action. For
     * example, Start becomes CheckConnection(Route(p)), then Route(p), which goes on to
     * RouteActor.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) =
        actions.filterIsInstance<BouncerAction.CheckConnection>().map { it.pending }
}

/** Starts the web sign-in the page is routed to. */
internal class ShowSlothActor : Actor<BouncerAction, BouncerState> {
    /**
     * The params pass on unchanged.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) =
        actions.filterIsInstance<BouncerAction.Slot>().map { BouncerAction.StartSloth(it.params) }
}

/**
 * The session's requests and results: closing, cancelling or finishing ends the sign-in cancelled;
 * a login goes to be verified; another result ends it failed.
 */
internal class SessionEventsActor(private val events: BouncerEvents) : Actor<BouncerAction, BouncerState> {
    /**
     * Emits for as long as it is collected. Among the command requests only Close is kept, and it
     * cancels. All others are dropped.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>): Flow<BouncerAction> = merge(
        events.commandRequests().filterIsInstance<SlothCommandRequest.Close>().map { BouncerAction.Finish(BouncerResult.Cancelled) },
        events.results().map { result ->
            when (result) {
                is SlothLoginResult -> BouncerAction.Verify(result.uid)
                // These are single objects matched by equality. Any other result that is not a
                // login fails, with the result's text as the message.
                SlothCancelResult, SlothFinish -> BouncerAction.Finish(BouncerResult.Cancelled)
                else -> BouncerAction.Finish(BouncerResult.Failure(IllegalStateException("$result")))
            }
        },
    )
}

/** The page's login is the account stored under its uid. */
internal class VerifyResultActor(private val accountsRetriever: AccountsRetriever) : Actor<BouncerAction, BouncerState> {
    /**
     * The uid is looked up in a fresh read of the stored accounts. If it is missing, the sign-in
     * fails with PassportAccountNotFoundException for that uid.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) = actions.filterIsInstance<BouncerAction.Verify>().map { action ->
        withContext(Dispatchers.IO) { accountsRetriever.retrieve().findByUid(action.uid) }?.let { BouncerAction.ClientToken(it) }
            ?: BouncerAction.Finish(BouncerResult.Failure(PassportAccountNotFoundException(action.uid)))
    }
}

/**
 * The app's client token for the account signed in to, to finish with. When the fetch fails the
 * loading page offers to fetch again at once; a refused master token removes the account.
 */
internal class GetClientTokenActor(
    private val backendClient: BackendClient,
    private val credentials: MasterCredentials,
    private val applicationDetails: ApplicationDetailsProvider,
) : Actor<BouncerAction, BouncerState> {
    /**
     * There are three outcomes: Success(uid, token), DeleteAccount for a CommonException, or a
     * loading page that offers to retry this same action.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) = actions.filterIsInstance<BouncerAction.ClientToken>().map { action ->
        val account = action.account
        // Any exception thrown by the fetch goes to the second branch of fold.
        runCatching {
            withContext(Dispatchers.IO) {
                // The account's master token, the credentials and the app's package name and
                // version are sent, and on success the token's value is finished with.
                backendClient.getClientToken(account.masterToken, credentials, applicationDetails.applicationPackageName, applicationDetails.applicationVersion)
            }
        }.fold(
            { BouncerAction.Finish(BouncerResult.Success(account.uid, it.value)) },
            {
                // For other errors, the page's pending action is this ClientToken itself. Its
                // status flow emits true at once, so the retry button is offered right away.
                // Request then runs the same fetch again.
                if (it is CommonException) BouncerAction.DeleteAccount(account, it)
                else BouncerAction.Loading(Pages.Connection(action, object : ConnectionStatusProvider { override val connectionStatus = flowOf(true) }))
            },
        )
    }
}

/** Removes the account whose token was refused; the sign-in fails. */
internal class DeleteAccountActor(private val accountsRemover: AccountsRemover) : Actor<BouncerAction, BouncerState> {
    /**
     * Any failure of the removal is caught and dropped, so Finish follows either way.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) = actions.filterIsInstance<BouncerAction.DeleteAccount>().map { action ->
        withContext(Dispatchers.IO) { runCatching { accountsRemover.remove(action.account.uid, AccountReportType.REMOVE_ACCOUNT_API) } }
        // The failure carries the token error that caused the deletion, not a removal error.
        BouncerAction.Finish(BouncerResult.Failure(action.cause))
    }
}

/** Reports how the sign-in ended. */
internal class ReportResultActor(private val reporter: BouncerReporter) : Actor<BouncerAction, BouncerState> {
    /**
     * The transform emits nothing, so this actor only reports and adds no actions.
     */
    override fun act(actions: Flow<BouncerAction>, state: Flow<BouncerState>) =
        actions.filterIsInstance<BouncerAction.Finish>().transform<BouncerAction.Finish, BouncerAction> {
            // The result is reported as its text.
            reporter.reportResult(it.result.toString())
        }
}
