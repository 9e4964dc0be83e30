/*
 * Wraps the process-wide WebView cookie store. It clears all cookies, reads a URL's cookies after
 * flushing them, and pulls one value out of a cookie header string.
 */
package com.yandex.passport.sloth

import android.content.Context
import android.webkit.CookieManager

class CookieHelper(private val context: Context) {

    private val cookieManager by lazy { CookieManager.getInstance() }

    fun clearCookies() {
        cookieManager.removeAllCookies(null)
        flushCookies()
    }

    /**
     * Flushes in-memory cookies to persistent storage.
     */
    private fun flushCookies() {
        cookieManager.flush()
    }

    fun getCookieValue(cookies: String, key: String): String? {
        val cookiesArray = cookies.split(";")
        for (cookie in cookiesArray) {
            val cookieParts = cookie.split("=", limit = 2)
            // Keys are trimmed and compared ignoring case, but the value is returned untrimmed.
            // For example, "a=1; B=2=3" with key "b" yields "2=3".
            if (cookieParts.size == 2 && cookieParts[0].trim { it <= ' ' }.equals(key, ignoreCase = true)) {
                return cookieParts[1]
            }
        }

        // Parts without "=" are skipped, so null means no part had a matching key.
        return null
    }

    fun getCookie(url: String): String? {
        flushCookies()
        return cookieManager.getCookie(url)
    }
}
