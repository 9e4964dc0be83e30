package mvi.store

/**
 * Maps wish to an action. Wish maps to an action according to the current state.
 *
 * @param W type of wish, emitted from the wish source.
 * @param S type of state of the store.
 * @param A type of action of the store.
 */
fun interface WishMapper<W, S, A> {

    /**
     * Produces action according to the wish and current state.
     *
     * @param wish wish, emitted from the wish source.
     * @param state current state of the store.
     * @return Action
     */
    fun toAction(
        wish: W,
        state: S
    ): A
}
