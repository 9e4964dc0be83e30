package com.yandex.passport.api.exception

import java.io.IOException

public typealias a_2 = PassportAccountNotAuthorizedException
public typealias b_2 = PassportAccountNotFoundException
public typealias n_2 = PassportIOException

/** The account is known but has no valid authorization. */
public open class PassportAccountNotAuthorizedException(message: String? = null) : Exception(message)

/** No such account. */
public open class PassportAccountNotFoundException(message: String? = null) : Exception(message)

/** The backend could not be reached. */
public open class PassportIOException(cause: Throwable? = null) : IOException(cause)
