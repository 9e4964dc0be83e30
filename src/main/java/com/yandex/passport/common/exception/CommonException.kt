package com.yandex.passport.common.exception

/** The backend refused the token or the account. */
open class CommonException @JvmOverloads constructor(message: String? = null) : Exception(message)

/** A token is no longer valid. */
class InvalidTokenException : Exception()
