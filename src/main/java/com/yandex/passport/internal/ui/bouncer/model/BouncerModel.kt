/*
 * Builds the bouncer's store. The first lambda reduces only the four display actions (Loading,
 * Sloth, Login, Finish) into states and keeps the current state for every other action. The second
 * lambda turns each wish into one starting action, and the model begins in Loading(null). Actors
 * and middlewares turn each action into the next ones. LoginModelComponent gives one BouncerEvents
 * object to both SessionEventsActor and StartSlothMiddleware, so the web session's requests and
 * results come back into the model as actions.
 */
package com.yandex.passport.internal.ui.bouncer.model

import com.yandex.passport.api.BouncerResult
import com.yandex.passport.internal.MasterCredentials
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.core.accounts.AccountsRemover
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.report.reporters.BadgesReporter
import com.yandex.passport.internal.report.reporters.BouncerReporter
import com.yandex.passport.internal.ui.bouncer.model.middleware.BouncerActors
import com.yandex.passport.internal.ui.bouncer.model.middleware.ChallengeFinishMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.CheckConnectionMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.DeleteAccountActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.GetClientTokenActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.ReportResultActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.RouteActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.RunPendingActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.SelectChildMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.SessionEventsActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.ShowMansionMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.ShowSlothActor
import com.yandex.passport.internal.ui.bouncer.model.middleware.StartSlothMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.VerifyResultActor
import com.yandex.passport.internal.ui.bouncer.model.sloth.SlothSessionFactory
import mvi.store.MiddlewareList
import mvi.store.Store

/**
 * The bouncer's model. Its wishes become actions; the actors and middlewares turn actions into
 * others: start → loading and routing → the web sign-in (or the native one) → the page's login →
 * the account's client token → the result. Actions that change what is shown are reduced into
 * the state (a [BouncerState]).
 */
internal class BouncerModel(actors: BouncerActors, middlewares: MiddlewareList<BouncerAction>) :
    Store<BouncerWish, BouncerAction, BouncerState>(
        { state, action ->
            when (action) {
                is BouncerAction.Loading -> BouncerState.Loading(action.page)
                is BouncerAction.Sloth -> BouncerState.Sloth(action.state)
                is BouncerAction.Login -> BouncerState.Login(action.page)
                is BouncerAction.Finish -> BouncerState.Finish(action.result)
                else -> state
            }
        },
        actors, middlewares,
        { wish, state ->
            when (wish) {
                is BouncerWish.Start -> BouncerAction.CheckConnection(BouncerAction.Route(wish.properties))
                // A retry only works while a loading page is shown. For example, after a failed
                // token fetch the state is Loading(Connection(pending = ClientToken(account))).
                // Request wraps that pending action in CheckConnection again, and RunPendingActor
                // then re-emits it. In Loading(null) or in any other state, Request yields
                // NoChange, which the reducer leaves as it is.
                BouncerWish.Request -> (state as? BouncerState.Loading)?.page?.let { BouncerAction.CheckConnection(it.pending) }
                    ?: BouncerAction.NoChange(NoChangeMarker.Instance)
                // Back and Cancel finish as cancelled from any state, including while loading or
                // inside the web sign-in.
                BouncerWish.Back, BouncerWish.Cancel -> BouncerAction.Finish(BouncerResult.Cancelled)
                is BouncerWish.ChallengeResult -> BouncerAction.ChallengeFinished(wish.isPassed, BouncerResult.Success(wish.uid, null))
                is BouncerWish.NativeLogin -> BouncerAction.Verify(wish.uid)
            }
        },
        BouncerState.Loading(null),
    ) {
    /** The loading page's data: whether to offer the retry. */
    data class Loading(val isVisible: Boolean)
}

/** The bouncer model of a bouncer screen, made from the SDK's objects. */
internal class LoginModelComponent(
    component: PassportProcessGlobalComponent, accountsRemover: AccountsRemover, credentials: MasterCredentials, analyticsTracker: AnalyticsTracker,
) {
    /**
     * Each model gets its own BouncerEvents. The same object goes to the actor that reads it and
     * to the middleware that starts the session, which keeps the two sides connected.
     */
    val model: BouncerModel = BouncerEvents().let { events ->
        val sloth = component.features.sloth
        // BouncerReporter is built separately for the actors and for ShowMansionMiddleware, with
        // the same tracker.
        BouncerModel(
            BouncerActors(
                DeleteAccountActor(accountsRemover), GetClientTokenActor(component.backendClient, credentials, component.applicationDetailsProvider),
                VerifyResultActor(component.accountsRetriever), ReportResultActor(BouncerReporter(analyticsTracker)), SessionEventsActor(events),
                RouteActor(component.accountsRetriever), RunPendingActor(), ShowSlothActor(),
            ),
        ) {
            // The middlewares are handed over as a lambda. Each call of it builds new middleware
            // instances.
            listOf(
                CheckConnectionMiddleware(), SelectChildMiddleware(BadgesReporter(analyticsTracker)),
                ShowMansionMiddleware(sloth, component.properties, BouncerReporter(analyticsTracker)),
                StartSlothMiddleware(sloth, SlothSessionFactory(component.slothDependenciesFactory), events), ChallengeFinishMiddleware(),
            )
        }
    }
}
