package com.yandex.passport.internal.network.requester

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Loads the pictures screens show (application icons, avatars). */
class ImageLoadingClient(private val okHttpClient: OkHttpClient) {
    /** The picture at [url] (off the main thread). */
    fun download(url: String): Bitmap = okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
        BitmapFactory.decodeStream(it.body!!.byteStream()) ?: throw IOException("no picture at $url")
    }
}
