/*
 * Checks that a Store built from a reducer, an actor, a middleware and a wish mapper turns one
 * wish into a rendered state. The renderer is bound first. The test then waits until the action
 * flow has three subscribers before binding the source, so the wish isn't emitted before they
 * collect.
 */
package mvi.store

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Under Robolectric: kotlinx.coroutines looks up android.os.Build, which needs the Android host. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @Test
    fun wishPassesMiddlewaresAndActorsAndTheReducedStateIsRendered() = runBlocking {
        val logged = mutableListOf<String>()
        val store = object : Store<Int, String, Int>(
            reducer = { state, action -> if (action.startsWith("apply:")) state + action.substringAfter(':').toInt() else state },
            actors = { listOf(Actor { actions, _ -> actions.filter { it.startsWith("add:") }.map { "apply:" + it.substringAfter(':') } }) },
            middlewares = { listOf(Middleware { actions -> actions.filter { it.startsWith("add:") }.map { "log:$it".also(logged::add) } }) },
            wishMapper = { wish, state -> "add:${wish + state}" },
            initialState = 1,
        ) {
            // Exposes the action flow's subscriber count, which only a subclass can reach.
            val subscribers get() = actions.subscriptionCount
        }
        val rendered = mutableListOf<Int>()
        val done = CompletableDeferred<Unit>()
        // A child Job lets scope.cancel stop the store's collectors without cancelling
        // runBlocking's own coroutine.
        val scope = CoroutineScope(coroutineContext + Job())
        store.wireWith(scope)
        scope.launch { store.bindRenderer { rendered += it; if (it == 4) done.complete(Unit) } }
        withTimeout(5_000) { store.subscribers.first { it == 3 } }
        scope.launch { store.bindSource { flowOf(2) } }
        withTimeout(5_000) { done.await() }
        scope.cancel()
        // The renderer sees the initial state 1, then 4.
        assertEquals(listOf(1, 4), rendered)
        assertEquals(listOf("log:add:3"), logged)
    }
}
