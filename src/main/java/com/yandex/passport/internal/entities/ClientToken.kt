package com.yandex.passport.internal.entities

import android.os.Parcelable
import com.yandex.passport.api.PassportToken
import kotlinx.parcelize.Parcelize

/** A token of an account for one OAuth client. */
@Parcelize
data class ClientToken(override val value: String, val clientId: String) : PassportToken, Parcelable
