package mvi.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

/**
 * Generic MVI structure
 *
 * @param W type of wish, emitted from the wish source.
 * @param A type of action to emit
 * @param S type of current state of the store
 *
 * @param reducer the app reducing function
 * @param actors side effects for the store, such as asynchronous work
 * @param middlewares lighter side effects, such as logging messages for example
 * @param wishMapper maps wish to an action according to current state
 *
 * @param initialState initial state of the store.
 */
open class Store<W : Any, A, S : Any>(
    private val reducer: Reducer<S, A>,
    private val actors: ActorList<A, S>,
    private val middlewares: MiddlewareList<A>,
    private val wishMapper: WishMapper<W, S, A>,
    initialState: S,
) {
    private val stateFlow = MutableStateFlow(initialState)
    /**
     * No replay: actions emitted before wireWith subscribes are dropped. Emit suspends once five
     * actions wait on the slowest collector.
     */
    private val actionFlow = MutableSharedFlow<A>(extraBufferCapacity = 5)

    protected val actions get() = actionFlow
    protected val state get() = stateFlow

    // Binds renderer to the store's state; never returns normally
    suspend fun bindRenderer(renderer: Renderer<S>): Nothing {
        // Conflated: a slow renderer sees only the latest state, and collection never completes.
        stateFlow.collect(renderer::render)
    }

    // Binds source to the store's actions
    suspend fun bindSource(source: WishSource<W>) {
        // Maps using the state at arrival, before still-buffered actions are reduced.
        source.wishes().collect { actionFlow.emit(wishMapper.toAction(it, stateFlow.value)) }
    }

    // Starts MVI structure. Accept necessary scope as argument
    open fun wireWith(coroutineScope: CoroutineScope) {
        actionFlow
            .onEach { action ->
                val currentState = stateFlow.value
                val newState = reducer.reduce(stateFlow.value, action)
                // Equal states are not emitted, so renderers skip actions that change nothing.
                if (currentState != newState)
                    stateFlow.emit(newState)
            }
            .launchIn(coroutineScope)


        // Actor outputs re-enter actionFlow, reaching the reducer, actors and middlewares again.
        actors.get().map { actor -> actor.act(actionFlow, stateFlow) }
            .merge()
            .onEach { action -> actionFlow.emit(action) }
            .launchIn(coroutineScope)

        middlewares.get().map { middleware -> middleware.transform(actionFlow) }
            .merge()
            .onEach { action -> actionFlow.emit(action) }
            .launchIn(coroutineScope)
    }

}
