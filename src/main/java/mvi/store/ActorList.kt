package mvi.store

/**
 * Get list of bound actors from the app.
 *
 * @param A type of action to emit
 * @param S type of current state of the store
 */
fun interface ActorList<A, S> {

    /**
     * Return list of actors.
     */
    fun get(): List<Actor<A, S>>
}
