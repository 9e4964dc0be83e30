package com.yandex.passport.internal.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A token of an account for one OAuth client. */
@Parcelize
data class ClientToken(val value: String, val clientId: String) : Parcelable
