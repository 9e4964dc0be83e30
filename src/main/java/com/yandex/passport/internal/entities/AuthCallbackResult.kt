package com.yandex.passport.internal.entities

import android.content.Intent

/** Where a web sign-in page sent the app back to: its [url], with what the page gives in its query. */
data class AuthCallbackResult(val url: String) {
    fun toIntent(): Intent = Intent().putExtra(KEY_URL, url)

    companion object {
        private const val KEY_URL = "url"

        fun fromIntent(intent: Intent?) = AuthCallbackResult(intent?.getStringExtra(KEY_URL).orEmpty())
    }
}
