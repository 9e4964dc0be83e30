package com.yandex.passport.api.exception

import com.yandex.passport.internal.Environment
import java.io.IOException

/** The account is known but has no valid authorization. */
public open class PassportAccountNotAuthorizedException(message: String? = null) : Exception(message)

/** No such account. */
public open class PassportAccountNotFoundException(message: String? = null) : Exception(message) {
    public constructor(uid: com.yandex.passport.api.Uid) : this("no account $uid")
}

/** The backend could not be reached. */
public open class PassportIOException(cause: Throwable? = null) : IOException(cause)

/** An account could not be stored or read. */
public class PassportAccountException(cause: Throwable) : Exception(cause)

/** The backend refused the call; [message] names why. */
public class PassportApiException(message: String) : Exception(message)

/** The sign-in needs the user: [payload] tells what to show. */
public class PassportAuthorizationException(public val payload: String?) : Exception(payload)

/** The account's token is no longer valid. */
public class PassportInvalidTokenException : Exception()

/** Too many syncs of an account asked for lately. */
public class PassportSyncLimitExceededException : Exception()

/** The sign-in track [trackId] failed. */
public class PassportTrackException(public val trackId: String) : Exception(trackId)

public class PassportUnexpectedException(cause: Throwable) : Exception(cause)

/** A failure the API passes on as it came. */
public class WrappedException(cause: Throwable) : Exception(cause)

/** The device code is not approved yet: ask again later. */
public class AuthorizationPendingException : Exception()

public class InvalidCodeException : Exception()

public class InvalidCookieException : Exception()

/** A token was refused; [message] tells why. */
public class InvalidTokenException(message: String) : Exception(message)

/** The SDK's settings hold no client credentials for [environment]. */
public class MissingCredentialsException(public val environment: Environment) : Exception("no credentials for $environment")
