package com.yandex.passport.internal.network

/** Where the backend requests go. */
class HttpClient(val baseUrl: String)
