package com.yandex.passport.common.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** Where the SDK's coroutines run. */
class CoroutineDispatchers {
    val main = Dispatchers.Main
    val io = Dispatchers.IO
    val networkTypedOperations: CoroutineContext = Dispatchers.IO

    /** Where a sloth session's coroutines run. */
    fun dispatcher(): CoroutineContext = main
}
