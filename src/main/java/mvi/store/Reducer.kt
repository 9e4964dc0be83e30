package mvi.store

/**
 * Defines reducing function for application state.
 *
 * @param S type of current state of the store
 * @param A type of action incoming into the store
 */
fun interface Reducer<S, A> {

    /**
     * Reduces action and current state into a new state. This is a pure function. Reducer should be free of side
     * effects.
     *
     * @param state current state
     * @param action incoming action
     * @return new state
     */
    fun reduce(
        state: S,
        action: A
    ): S
}
