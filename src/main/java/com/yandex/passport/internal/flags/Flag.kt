package com.yandex.passport.internal.flags

/** A setting resolved by [FlagResolver]: its sources hold it as text, which [parseValue] reads. */
internal abstract class Flag<T>(val key: String, val defaultValue: T, val type: Type) {
    enum class Type { BOOLEAN, ENUM, INT, JSON_ARRAY, STRING }

    abstract fun parseValue(value: String?): T

    abstract fun serializeValue(value: T?): String?
}
