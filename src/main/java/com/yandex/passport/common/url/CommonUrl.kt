package com.yandex.passport.common.url

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

data class CommonUrl(val urlString: String)

object UrlHelper {
    /** An absolute http(s) URL. */
    fun isUrl(url: String): Boolean = url.toHttpUrlOrNull() != null

    /** [url] without its query (what a log may show of it). */
    fun sanitize(url: String): String = url.substringBefore('?')
}
