package mvi.store

/**
 * Defines the Render block of the app. Draws given [state] on UI.
 *
 * @param S type of current state of the store
 */
fun interface Renderer<S> {

    /**
     * Draws given [state] on UI.
     *
     * @param state the most current state of the store.
     */
    fun render(state: S)
}
