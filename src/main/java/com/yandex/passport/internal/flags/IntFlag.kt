/*
 * Integer flag stored as decimal text.
 */
package com.yandex.passport.internal.flags

internal class IntFlag(key: String, defaultValue: Int) : Flag<Int>(key, defaultValue, Type.INT) {
    public override fun parseValue(value: String?): Int {
        // Null or non-numeric text such as "12a" yields defaultValue.
        return value?.toIntOrNull() ?: defaultValue
    }

    public override fun serializeValue(value: Int?): String? {
        return value?.toString()
    }
}
