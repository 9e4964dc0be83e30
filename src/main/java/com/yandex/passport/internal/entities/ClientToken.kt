package com.yandex.passport.internal.entities

/** A token of an account for one OAuth client. */
data class ClientToken(val value: String, val clientId: String)
