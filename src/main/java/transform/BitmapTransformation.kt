package transform

import android.graphics.Bitmap
import p2.LoginProperties

interface BitmapTransformation {
    /**
     * Identifies this transformation for use as a cache key.
     */
    fun cacheKey(): String

    suspend fun transform(input: Bitmap, size: LoginProperties): Bitmap
}
