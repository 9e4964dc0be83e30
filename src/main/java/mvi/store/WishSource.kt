package mvi.store

import kotlinx.coroutines.flow.Flow

/**
 * Defines platform's wish source. Provides wishes to the store.
 *
 * @param W type of wish, emitted from the source.
 */
fun interface WishSource<out W> {

    /**
     * Produces flow of wishes. Each platform that uses the store must have it's own wish source.
     *
     * @return Wish flow.
     */
    fun wishes(): Flow<W>
}
