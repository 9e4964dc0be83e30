package mvi.store

/**
 * Get list of bound middlewares from the app.
 *
 * @param A type of action to emit
 */
fun interface MiddlewareList<A> {

    /**
     * Return list of middlewares.
     */
    fun get(): List<Middleware<A>>
}
