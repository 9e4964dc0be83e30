/*
 * Wraps one code from a comma-separated error list and classifies it as a special error, matched
 * ignoring case, or as a lost connection, matched exactly.
 */
package com.yandex.passport.sloth

data class SlothError internal constructor(val value: String) {

    fun isSpecialError(): Boolean {
        return specialErrors.contains(value.lowercase())
    }

    fun isLostConnection(): Boolean {
        return value == "lost_connection"
    }

    internal companion object {

        private val specialErrors = setOf(
            "2fa.ya_team_wrong_way"
        )

        fun parseErrors(value: String): List<SlothError> {
            return value.split(",").map { SlothError(it.trim()) }
        }
    }
}
