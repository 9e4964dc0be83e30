package com.yandex.passport.internal.ui.common.web

import kotlinx.coroutines.Deferred

/** What a web screen answers, once it has. */
class WebResult<T>(val result: Deferred<T>)
