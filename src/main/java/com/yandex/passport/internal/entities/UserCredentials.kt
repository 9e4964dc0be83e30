package com.yandex.passport.internal.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A login and password a caller hands to the sign-in screen to start with. */
@Parcelize
data class UserCredentials(val login: String, val password: String?) : Parcelable
