package com.yandex.passport.internal.flags

/** An experiment's value as the backend sent it, for a key no typed flag declares. */
internal class ExperimentFlag(key: String) : Flag<String?>(key, null, Type.STRING) {
    override fun parseValue(value: String?): String? = value

    override fun serializeValue(value: String?): String? = value
}
