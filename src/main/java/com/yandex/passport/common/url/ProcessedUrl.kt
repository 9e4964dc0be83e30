package com.yandex.passport.common.url

/** A URL a sloth session hands its WebView to load. */
data class ProcessedUrl(val url: String)
