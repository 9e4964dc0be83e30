package com.yandex.passport.internal.network.exception

/** The backend answered with an error; the message is its code (for example "password.not_matched"). */
open class NetworkException(message: String?) : Exception(message)

/** The backend asks for a captcha: its picture is at [getCaptchaUrl]. */
open class BackendException(
    error: String,
    val description: String?,
    private val captchaUrl: String?,
    val trackId: String?,
) : NetworkException(error) {
    fun getCaptchaUrl(): String? = captchaUrl
}

/** The account signs in with a one-time password (its second factor) next. */
class LoginRequiredException(error: String, val description: String?, val trackId: String?) : NetworkException(error)

/** The one-time password was empty or wrong. */
class OtpInvalidException(error: String, val description: String?, val trackId: String?) : NetworkException(error)

/** The account is not in the partition asked for. */
class PartitionNotMatchedException : NetworkException("partition.not_matched")

/** An error the screens handle apart (see NetworkErrors.isSpecialError). */
class SpecialErrorException(error: String) : NetworkException(error)

class CaptchaRequiredException(error: String) : NetworkException(error)

class OtpRequiredException(error: String) : NetworkException(error)

class FailedResponseException(error: String) : NetworkException(error)

/** The backend answered with the error [error] (a round trip that failed: ask again, or otherwise). */
class BackendErrorException(error: String) : NetworkException(error)

/** Nothing new: the backend has no (other) data for what was asked. */
object NotFoundException : Exception("not found")

/** The backend refused a token request. */
open class ApiException(message: String?) : Exception(message)

/** A sign-in track is in no state to go on. */
class TrackException(message: String?) : Exception(message)

/** The sign-in needs the user to act on what [payload] tells. */
class AuthorizationException(val payload: String?) : Exception(payload)
