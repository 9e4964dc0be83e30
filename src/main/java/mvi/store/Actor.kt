package mvi.store

import kotlinx.coroutines.flow.Flow

/**
 * Executes side effects, such as an asynchronous work.
 *
 * @param A type of action to emit
 * @param S type of current state of the store
 */
fun interface Actor<A, S> {

    /**
     * Starts executing side effects for given actions and state.
     *
     * @param actions actions, incoming into the store
     * @param state the most current state of the store
     * @return [Flow] of result actions.
     */
    fun act(
        actions: Flow<A>,
        state: Flow<S>
    ): Flow<A>
}
