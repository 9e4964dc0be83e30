package com.yandex.passport.api

/**
 * Gender of user.
 *
 * @see [fromString]
 */
public enum class Gender(public vararg val variants: String) {

    MALE("male", "m", "1"),
    FEMALE("female", "f", "2"),
    UNKNOWN("unknown", "u", "0");

    /**
     * The first variant is the canonical name, e.g. MALE prints as "male".
     */
    override fun toString(): String = variants[0]

    /**
     * fromString compares exactly: "M" or "Male" return null.
     */
    public companion object {
        /**
         * Parses gender from string. Supported formats are "male", "m", "1", "female", "f", "2", "unknown", "u", "0"
         *
         * @return gender or `null` if [str] not parsed
         */
        public fun fromString(str: String): Gender? =
            values().find { it.variants.any { str == it } }
    }
}
