/*
 * Enum flag stored as the constant's ordinal written as text.
 */
package com.yandex.passport.internal.flags

internal class EnumFlag<T : Enum<T>>(
    key: String,
    defaultValue: T,
    val values: Array<out T>
) : Flag<T>(key, defaultValue, Type.ENUM) {

    override fun parseValue(value: String?): T {
        if (value == null) return defaultValue

        val ordinal = value.toIntOrNull() ?: return defaultValue

        // Parsing indexes the given values array while serializing uses ordinal, so values must be
        // in ordinal order. With three values, "7" or "-1" falls back to defaultValue.
        return if (ordinal in values.indices) {
            values[ordinal]
        } else {
            defaultValue
        }
    }

    override fun serializeValue(value: T?): String? {
        return value?.ordinal?.toString()
    }
}
