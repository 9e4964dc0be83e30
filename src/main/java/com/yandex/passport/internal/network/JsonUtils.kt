package com.yandex.passport.internal.network

import org.json.JSONObject

object JsonUtils {
    /** The value of [key] as a string, or null when it is absent or null. */
    @JvmStatic
    fun optString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.getString(key)
}
