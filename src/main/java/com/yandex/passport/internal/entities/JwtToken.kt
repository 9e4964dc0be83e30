package com.yandex.passport.internal.entities

/** A JSON web token and its lifetime in seconds (0 when not given). */
data class JwtToken(val value: String, val expiresIn: Long)
