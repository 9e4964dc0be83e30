package com.yandex.passport.common.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** Where the SDK's coroutines run. */
class CoroutineDispatchers {
    val networkTypedOperations: CoroutineContext = Dispatchers.IO
}
