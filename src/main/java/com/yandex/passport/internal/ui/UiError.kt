package com.yandex.passport.internal.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An error a screen shows: its code (a backend error code, or the failure's message) and the failure. */
@Parcelize
data class UiError(val errorCode: String, val exception: Throwable? = null) : Parcelable
