package com.yandex.passport.internal.ui

/** An error a screen shows: its code (a backend error code, or the failure's message) and the failure. */
data class UiError(val errorCode: String, val exception: Throwable? = null)
