package oi

import okhttp3.OkHttpClient

/** The SDK's HTTP client. */
class z_2(val okHttpClient: OkHttpClient)
