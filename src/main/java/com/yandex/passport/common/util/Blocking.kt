package com.yandex.passport.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/** Runs [block] on this thread to its end and gives what it gives (off the main thread only). */
fun <T> blockingGet(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)

/** As [blockingGet], with what [block] throws as the failure. */
fun <T> blockingCatching(block: suspend CoroutineScope.() -> T): Result<T> = runCatching { blockingGet(block) }
