package com.yandex.passport.internal.credentials

/** An OAuth client's id and secret. */
open class ClientCredentials(val clientId: String, val clientSecret: String)
