/*
 * Boolean flag stored as the text "1" or "0".
 */
package com.yandex.passport.internal.flags

internal class BooleanFlag(key: String, defaultValue: Boolean) : Flag<Boolean>(key, defaultValue, Type.BOOLEAN) {
    public override fun parseValue(value: String?): Boolean {
        // Any other text, such as null or "true", yields defaultValue instead of failing.
        // serializeValue turns null into null.
        return when (value) {
            "1" -> true
            "0" -> false
            else -> defaultValue
        }
    }

    public override fun serializeValue(value: Boolean?): String? {
        return when {
            value == null -> null
            value -> "1"
            else -> "0"
        }
    }
}
