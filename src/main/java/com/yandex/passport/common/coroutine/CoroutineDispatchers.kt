package com.yandex.passport.common.coroutine

import kotlinx.coroutines.Dispatchers

/** The dispatchers the SDK's coroutines run on. */
class CoroutineDispatchers {
    val main = Dispatchers.Main
    val io = Dispatchers.IO

    fun io() = io
}
