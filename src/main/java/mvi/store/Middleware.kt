package mvi.store

import kotlinx.coroutines.flow.Flow

/**
 * Executes non heavy side effects, such as logging messages for example.
 *
 * @param A type of action to emit
 */
fun interface Middleware<A> {
    /**
     * Whatever the returned flow emits is fed back into the store's actions.
     */
    fun transform(actions: Flow<A>): Flow<A>
}
