package mvi.store

/**
 * Maps event to an action
 *
 * @param E type of UI event
 * @param A type of store action
 */
fun interface EventMapper<in E, out A> {

    /**
     * Interprets UI event.
     *
     * @param event UI event.
     * @return result [A]
     */
    fun map(event: E): A
}
