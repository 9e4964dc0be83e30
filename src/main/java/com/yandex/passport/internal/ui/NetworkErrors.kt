package com.yandex.passport.internal.ui

import com.yandex.passport.R

/** The backend's error codes, as the screens treat them. */
open class NetworkErrors {
    /** The message of [error]: a lost connection, a failure of the backend itself, or an error not known here. */
    fun resolve(error: String): Int = when {
        error == "network" || error == "lost_connection" -> R.string.passport_error_network
        isRetryable(error) -> R.string.passport_error_backend
        else -> R.string.passport_error_unknown
    }

    companion object {
        /** A failure of the backend itself ("backend.*"): asking again may succeed. */
        @JvmStatic
        fun isRetryable(error: String?): Boolean = error?.startsWith("backend.") == true

        /** A two-factor failure ("2fa.*"), which the screens handle apart from the others. */
        @JvmStatic
        fun isSpecialError(error: String): Boolean = error.startsWith("2fa.")
    }
}
