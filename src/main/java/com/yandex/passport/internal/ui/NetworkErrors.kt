package com.yandex.passport.internal.ui

/** The backend's error codes, as the screens treat them. */
open class NetworkErrors {
    companion object {
        /** A failure of the backend itself ("backend.*"): asking again may succeed. */
        @JvmStatic
        fun isRetryable(error: String?): Boolean = error?.startsWith("backend.") == true

        /** A two-factor failure ("2fa.*"), which the screens handle apart from the others. */
        @JvmStatic
        fun isSpecialError(error: String): Boolean = error.startsWith("2fa.")
    }
}
