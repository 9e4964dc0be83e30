package com.yandex.passport.internal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A sign-in environment: the backend a set of accounts lives on. */
@Parcelize
enum class Environment(val isTeam: Boolean = false, val isLoginRestoreDisabled: Boolean = false) : Parcelable { PRODUCTION }
