/*
 * Converts a throwable caught while running a passport method into the exception the public API
 * surfaces. One `when` decides the result. Some branches build a fresh passport exception from the
 * input. Others return caller-supplied replacements. Anything unmatched is returned unchanged. The
 * class holds no state, so one instance can map any number of failures.
 */
package com.yandex.passport.internal.methods.performer.error

import com.yandex.passport.api.exception.PassportAccountException
import com.yandex.passport.api.exception.PassportApiException
import com.yandex.passport.api.exception.PassportAuthorizationException
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.api.exception.PassportInvalidTokenException
import com.yandex.passport.api.exception.PassportTrackException
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.core.accounts.AccountException
import com.yandex.passport.internal.network.exception.ApiException
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.network.exception.AuthorizationException
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.exception.TrackException
import kotlinx.serialization.SerializationException
import org.json.JSONException
import java.io.IOException

class ErrorMapper {

    /**
     * Default arguments are evaluated on each call, so the round-trip, token-response and fallback
     * defaults wrap this call's throwable. The track id falls back to "-1" when none is passed.
     */
    fun mapException(
        throwable: Throwable,
        trackId: String = "-1",
        eventReporter: EventReporter? = null,
        roundTripException: Throwable = PassportIOException(throwable),
        tokenResponseException: Throwable = PassportAccountException(throwable),
        oauthException: Throwable = PassportInvalidTokenException(),
        fallbackException: Throwable = PassportIOException(throwable),
    ): Throwable {
        // Branches are tested top to bottom and the first match wins. A throwable matching two
        // listed types therefore takes the earlier branch, so reordering changes the mapping.
        return when (throwable) {
            is AuthorizationException -> {
                // Reported only when the caller supplies an event reporter, and always under the
                // fixed name "getToken" whichever method failed.
                eventReporter?.reportMethodFailure("getToken")
                PassportAuthorizationException(throwable.payload)
            }

            is TrackException -> {
                // The original TrackException is not attached; only the supplied or default track
                // id reaches the result.
                PassportTrackException(trackId)
            }

            is AccountException -> {
                PassportAccountException(throwable)
            }

            is PassportApiException -> {
                // Rebuilt from the message alone
                PassportApiException(throwable.message.toString())
            }

            is IOException, is JSONException, is SerializationException -> {
                // JSON and serialization parse failures are reported the same way as I/O errors.
                PassportIOException(throwable)
            }

            is BackendErrorException -> {
                // This and the next three branches return the caller's argument as given, wrapping
                // the input only when the default is used.
                roundTripException
            }

            is ApiException -> {
                tokenResponseException
            }

            is CommonException -> {
                oauthException
            }

            is NetworkException -> {
                fallbackException
            }

            else -> {
                // Unrecognized throwables pass through untouched.
                throwable
            }
        }
    }

    companion object
}
