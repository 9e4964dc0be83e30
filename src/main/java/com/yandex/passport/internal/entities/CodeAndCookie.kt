package com.yandex.passport.internal.entities

import com.yandex.passport.internal.Environment

/** An authorization code the backend gave for an account, to exchange within [expiresIn] seconds. */
data class Code(val environment: Environment, val value: String, val expiresIn: Int)

/** The cookies of a web session (`Session_id=...`), signed in on [environment]'s pages. */
data class Cookie(val environment: Environment, val value: String)
