package com.yandex.passport.common.util

import kotlinx.coroutines.CoroutineScope

/** Runs [block] on this thread until it ends (for work already off the main thread). */
fun <T> runBlockingTask(block: suspend CoroutineScope.() -> T): T = blockingGet(block)
