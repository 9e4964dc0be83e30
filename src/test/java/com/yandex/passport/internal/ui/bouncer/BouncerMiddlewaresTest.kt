/*
 * Tests the bouncer's MVI middlewares one at a time by feeding each one a fixed flow of actions
 * and collecting what it emits. Most runs put the unrelated NoChange action other beside the
 * action under test. The .single() checks then show that a middleware drops actions it does not
 * handle, while ChallengeFinishMiddleware is shown to pass them on. ShowMansionMiddleware is run
 * with the sloth experiment switched per call. Its Slot output feeds StartSlothMiddleware, whose
 * session is shown to be live when a command sent through its bridge arrives in BouncerEvents.
 */
package com.yandex.passport.internal.ui.bouncer

import com.yandex.passport.api.BouncerResult
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.Environment.PRODUCTION
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.report.reporters.BadgesReporter
import com.yandex.passport.internal.report.reporters.BouncerReporter
import com.yandex.passport.internal.stash.Stash
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.BouncerEvents
import com.yandex.passport.internal.ui.bouncer.model.BouncerProperties
import com.yandex.passport.internal.ui.bouncer.model.NoChangeMarker
import com.yandex.passport.internal.ui.bouncer.model.SlothState
import com.yandex.passport.internal.ui.bouncer.model.middleware.ChallengeFinishMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.CheckConnectionMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.SelectChildMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.ShowMansionMiddleware
import com.yandex.passport.internal.ui.bouncer.model.middleware.StartSlothMiddleware
import com.yandex.passport.internal.ui.bouncer.model.sloth.SlothSessionFactory
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.data.SlothData
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import mvi.store.Middleware
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class BouncerMiddlewaresTest : WithSignInBackend() {
    /**
     * A getter, so each use fetches the process-global component at that moment instead of one
     * captured when the test instance was built.
     */
    private val component get() = getPassportProcessGlobalComponent()
    private val props = BouncerProperties(LoginProperties.Builder().build())
    private val uid = Uid(PRODUCTION, 7)
    /**
     * Filler action; see each test for whether a middleware drops it or lets it through.
     */
    private val other = BouncerAction.NoChange(NoChangeMarker.Instance)

    /**
     * Collects the middleware's whole output with runBlocking; flowOf completes after the given
     * actions, so toList returns.
     */
    private fun run(middleware: Middleware<BouncerAction>, vararg actions: BouncerAction) = runBlocking { middleware.transform(flowOf(*actions)).toList() }

    private fun mansion(action: BouncerAction.ChooseSignIn, slothOn: Boolean = true): BouncerAction {
        // The override is set before ShowMansionMiddleware is built and run, so each call sees its
        // own sloth setting. The result is the single action emitted for action, with other
        // dropped.
        component.experimentsOverrides.setOverride("sloth", if (slothOn) "1" else "0")
        return run(ShowMansionMiddleware(component.features.sloth, component.properties, BouncerReporter(AnalyticsTracker())), other, action).single()
    }

    @Test
    fun checkConnectionShowsLoadingForWhatIsPending() {
        // Only the first emitted action is destructured. It must be a Loading whose page holds the
        // very action that was pending, which is checked by identity.
        val (loading) = run(CheckConnectionMiddleware(), other, BouncerAction.CheckConnection(other))
        assertSame(other, (loading as BouncerAction.Loading).page.pending)
    }

    @Test
    fun selectChildSignsInToTheChild() {
        val child = BouncerAction.ChildSelected.Child(uid, MasterToken("child"))
        // Selecting a child becomes ChooseSignIn with the child's uid as accountToLogin and its
        // master token as challengeMasterToken; the other properties are unchanged.
        val update = run(SelectChildMiddleware(BadgesReporter(AnalyticsTracker())), other, BouncerAction.ChildSelected(child, props)).single()
        assertEquals(BouncerAction.ChooseSignIn(props.copy(accountToLogin = uid, challengeMasterToken = MasterToken("child"))), update)
    }

    @Test
    fun showMansionPicksTheNativeOrTheWebSignIn() {
        // Native Login is picked when sloth is off, when the login properties carry a selected
        // uid, or for the account built with alias 6. Otherwise the web Slot is picked, with plain
        // Login data, or with data holding the uid when accountToLogin is set.
        assertTrue(mansion(BouncerAction.ChooseSignIn(props), slothOn = false) is BouncerAction.Login)
        val selected = props.copy(loginProperties = LoginProperties.Builder().withUid(uid).build())
        assertTrue(mansion(BouncerAction.ChooseSignIn(selected)) is BouncerAction.Login)
        val social = ModernAccount("s", uid, MasterToken("t"), UserInfo(alias = 6), Stash())
        assertTrue(mansion(BouncerAction.ChooseSignIn(props, masterAccount = social)) is BouncerAction.Login)
        assertTrue((mansion(BouncerAction.ChooseSignIn(props)) as BouncerAction.Slot).params.data is SlothData.Login)
        val relogin = mansion(BouncerAction.ChooseSignIn(props.copy(accountToLogin = uid))) as BouncerAction.Slot
        assertEquals(uid, (relogin.params.data as SlothData.WithUid).uid)
    }

    @Test
    fun startSlothStartsASessionWhoseRequestsReachTheBouncer() = runBlocking {
        val params = (mansion(BouncerAction.ChooseSignIn(props)) as BouncerAction.Slot).params
        val events = BouncerEvents()
        // Launched before the middleware job, so it is already collecting when the session
        // forwards the close request.
        val request = async { events.commandRequests().first() }
        val middleware = StartSlothMiddleware(component.features.sloth, SlothSessionFactory(component.slothDependenciesFactory), events)
        val job = async {
            middleware.transform(flowOf(other, BouncerAction.StartSloth(params))).collect {
                // Each emitted action must be a Sloth whose state has started with the same
                // params.
                val started = (it as BouncerAction.Sloth).state as SlothState.Started
                assertEquals(params, started.params)
                yield() // the session's collectors start
                // Close is executed on the session's bridge and must come out of BouncerEvents as
                // SlothCommandRequest.Close within ten seconds.
                started.bridge.executeCommand("""{"command": "close"}""")
            }
        }
        assertSame(SlothCommandRequest.Close, withTimeout(10_000) { request.await() })
        // Cancelled once the request has arrived, since the test only needs that first one.
        job.cancel()
    }

    @Test
    fun challengeFinishSwitchesOnlyWhenPassed() {
        // Only a passed challenge becomes Finish with its result. A failed one emits nothing, and
        // other passes through in its place.
        val success = BouncerResult.Success(uid, null)
        assertEquals(
            listOf(BouncerAction.Finish(success), other),
            run(ChallengeFinishMiddleware(), BouncerAction.ChallengeFinished(true, success), other, BouncerAction.ChallengeFinished(false, success)),
        )
    }
}
