package com.yandex.passport.internal.entities

import com.yandex.passport.api.s0_2

/** A token of an account for one OAuth client. */
data class ClientToken(override val value: String, val clientId: String) : s0_2
