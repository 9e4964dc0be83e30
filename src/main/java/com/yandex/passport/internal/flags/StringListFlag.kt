/*
 * List-of-strings flag stored as JSON array text.
 */
package com.yandex.passport.internal.flags

import org.json.JSONArray

internal class StringListFlag(
    key: String,
    defaultValue: List<String>
) : Flag<List<String>>(key, defaultValue, Type.JSON_ARRAY) {

    override fun parseValue(value: String?): List<String> {
        if (value == null) return defaultValue
        // Text that is not a JSON array, such as "abc", falls back to defaultValue. Elements that
        // are not strings are turned into text by optString, so [1,true] gives "1" and "true".
        return try {
            val jsonArray = JSONArray(value)
            (0 until jsonArray.length()).map { jsonArray.optString(it) }
        } catch (e: Exception) {
            defaultValue
        }
    }

    override fun serializeValue(value: List<String>?): String? {
        if (value == null) return null
        return JSONArray(value).toString()
    }
}
