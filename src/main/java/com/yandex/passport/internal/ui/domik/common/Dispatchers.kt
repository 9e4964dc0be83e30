package com.yandex.passport.internal.ui.domik.common

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher of the pages' backend calls (IO), under the short name the SMS pages call. */
fun Dispatchers.b(): CoroutineDispatcher = IO
