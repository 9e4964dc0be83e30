package com.yandex.passport.internal.network.requester

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.legacy.lx.AvatarLoadingTask
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Loads pictures (avatars) by URL with the SDK's HTTP client. */
class ImageLoadingClient(private val okHttpClient: OkHttpClient, private val dispatchers: CoroutineDispatchers) {
    fun load(url: String) = Load(url)

    inner class Load(private val url: String) {
        fun execute() = this

        /** Fetches the picture off the main thread and hands it, or the failure, to the main thread; cancel to drop it. */
        fun subscribe(onSuccess: (Bitmap) -> Unit, onError: (Throwable) -> Unit): AvatarLoadingTask {
            val job = CoroutineScope(dispatchers.main).launch {
                try {
                    onSuccess(withContext(dispatchers.io) { fetch() })
                } catch (e: IOException) {
                    onError(e)
                }
            }
            return AvatarLoadingTask { job.cancel() }
        }

        private fun fetch(): Bitmap = okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.byteStream()?.let(BitmapFactory::decodeStream) ?: throw IOException("no picture at $url")
        }
    }
}
