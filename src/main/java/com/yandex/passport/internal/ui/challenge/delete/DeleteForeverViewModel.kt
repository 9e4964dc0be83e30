/*
 * The component feeds the deletion page's results to the view model as events. The view model is a
 * state machine: confirmation, the deletion page, the bouncer, then the end. The session provides
 * the page URL and the phonish flag, runs the challenge when needed, and removes the account.
 * createSession must run before a Confirm event, because that step reads the session.
 */
package com.yandex.passport.internal.ui.challenge.delete

import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.DeleteForeverResult
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.core.accounts.AccountsRemover
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.report.reporters.AccountReportType
import com.yandex.passport.internal.ui.challenge.ChallengeActivityComponent
import com.yandex.passport.internal.ui.challenge.ChallengeConfig
import com.yandex.passport.internal.ui.challenge.ChallengeSession
import com.yandex.passport.internal.ui.challenge.ChallengeViewModel
import com.yandex.passport.sloth.SlothCancelResult
import com.yandex.passport.sloth.SlothFinish
import javax.inject.Provider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal typealias DeleteForeverConfig = ChallengeConfig<DeleteForeverActivity>

/** The delete-forever screen's parts: the answers of its deletion page (done, cancel) go to its view model. */
internal class DeleteForeverActivityComponent(config: DeleteForeverConfig) : ChallengeActivityComponent(config.activity) {
    init {
        // This collects in the activity's lifecycle scope. The same Success event moves the flow
        // from the page to the bouncer, or from the bouncer to the deletion, depending on the
        // current state.
        config.activity.lifecycleScope.launch {
            webSlab.results.collect {
                when (it) {
                    SlothFinish -> DeleteForeverViewModel.Event.Success
                    // Any other result maps to null and sends no event.
                    SlothCancelResult -> DeleteForeverViewModel.Event.Cancel
                    else -> null
                }?.let(config.activity.getViewModel()::handleEvent)
            }
        }
    }
}

/**
 * Deleting an account forever, step by step: the user confirms, the site's deletion page is done,
 * the user signs in to the account again (the bouncer), and then it is removed. A cancel, an error
 * or a refusal on the way ends it.
 */
internal class DeleteForeverViewModel : ChallengeViewModel<DeleteForeverSession>() {
    sealed class Event {
        object Success : Event()
        object Cancel : Event()
        data class Error(val throwable: Throwable) : Event()
        object Forbidden : Event()
        object Confirm : Event()
    }

    sealed class State {
        object ShowConfirmation : State()
        data class ShowWebView(val url: String) : State()
        data class ShowBouncer(val uid: Uid, val isPhonish: Boolean) : State()
        data class Finish(val result: DeleteForeverResult) : State()
    }

    /**
     * Starts at confirmation.
     */
    private val mutableState = MutableStateFlow<State>(State.ShowConfirmation)
    val state: Flow<State> = mutableState
    /**
     * This is set by createSession. handleEvent reaches it only on Confirm, or on Success at the
     * page or the bouncer.
     */
    private lateinit var session: DeleteForeverSession

    override fun createSession(uid: Uid) = getPassportProcessGlobalComponent().let {
        it.createDeleteForeverComponent().viewModel(this).uid(uid).isChallengeNeeded(it.features.challenge.isEnabled).build().getSessionProvider().get()
    }.also { session = it }

    /**
     * The rules are checked in order. Finish never changes. Cancel, Error and Forbidden end the
     * flow from any other state. Confirm and Success move it on only from the matching state. For
     * example, Confirm while ShowWebView keeps ShowWebView.
     */
    fun handleEvent(event: Event) {
        val state = mutableState.value
        mutableState.value = when {
            state is State.Finish -> state
            event is Event.Cancel -> State.Finish(DeleteForeverResult.Cancelled)
            event is Event.Error -> State.Finish(DeleteForeverResult.Failure(event.throwable))
            event is Event.Forbidden -> State.Finish(DeleteForeverResult.Forbidden)
            state is State.ShowConfirmation && event is Event.Confirm -> State.ShowWebView(session.pageUrl)
            state is State.ShowWebView && event is Event.Success -> State.ShowBouncer(session.uid, session.isPhonish)
            // Removal runs on the caller's thread. If it throws, the flow finishes with Failure
            // holding that error.
            state is State.ShowBouncer && event is Event.Success ->
                State.Finish(runCatching { session.delete() }.fold({ DeleteForeverResult.Success }, DeleteForeverResult::Failure))
            else -> state
        }
    }
}

/** Deleting [uid] forever, once its user has passed the challenge (when needed); a failed one cancels it. */
internal class DeleteForeverSession(
    val uid: Uid,
    private val viewModel: DeleteForeverViewModel,
    private val isChallengeNeeded: Boolean,
    private val component: PassportProcessGlobalComponent,
    private val remover: AccountsRemover,
) : ChallengeSession {
    /** The site's deletion page of the account. */
    val pageUrl get() = component.clientChooser.getFrontendClient(uid.environment).getAccountPageUrl("am/delete", uid)

    /**
     * Reads the stored accounts on each access. An unknown uid counts as not phonish.
     */
    val isPhonish get() = component.accountsRetriever.retrieve().findByUid(uid)?.isPhonish == true

    /**
     * When no challenge is needed, this returns true without running one. A failed challenge sends
     * Cancel, which finishes the flow as cancelled unless it has already finished.
     */
    override suspend fun perform(challenge: suspend () -> Boolean) = (!isChallengeNeeded || challenge()).also {
        if (!it) viewModel.handleEvent(DeleteForeverViewModel.Event.Cancel)
    }

    /**
     * The removal is reported with the DELETE_FOREVER type.
     */
    fun delete() = remover.remove(uid, AccountReportType.DELETE_FOREVER)
}

internal class DeleteForeverComponentBuilder(private val component: PassportProcessGlobalComponent, private val remover: AccountsRemover) :
    DeleteForeverComponent.Builder {
    /**
     * viewModel and uid must be set before the provider's get() runs, or reading them throws.
     * isChallengeNeeded stays false unless it is set.
     */
    private lateinit var viewModel: DeleteForeverViewModel
    private lateinit var uid: Uid
    private var isChallengeNeeded = false

    override fun viewModel(viewModel: DeleteForeverViewModel) = apply { this.viewModel = viewModel }

    override fun uid(uid: Uid) = apply { this.uid = uid }

    override fun isChallengeNeeded(value: Boolean) = apply { isChallengeNeeded = value }

    override fun build() = object : DeleteForeverComponent {
        // The fields are read when get() runs, and each get() makes a new session.
        override fun getSessionProvider() = Provider { DeleteForeverSession(uid, viewModel, isChallengeNeeded, component, remover) }
    }
}
