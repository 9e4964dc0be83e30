package uh

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers, under the name the code calls. */
object c1_2 {
    /** The context for blocking work (IO). */
    @JvmStatic
    fun b(): CoroutineContext = Dispatchers.IO
}
