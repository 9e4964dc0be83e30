package com.yandex.passport.internal.entities

import android.os.Parcelable
import com.yandex.passport.internal.Environment
import kotlinx.parcelize.Parcelize

/** A login and its password on [environment]: what a caller hands to the sign-in screen to start with, or signs in with. */
@Parcelize
data class UserCredentials(val environment: Environment, val login: String, val password: String?) : Parcelable
