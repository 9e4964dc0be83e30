package util

import okhttp3.OkHttpClient

/** The SDK's HTTP client. */
class OkHttpClientHolder(val okHttpClient: OkHttpClient)
