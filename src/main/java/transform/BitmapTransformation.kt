/*
 * Contract for suspending bitmap transforms to a size, with a cache key.
 */
package transform

import android.graphics.Bitmap
import android.util.Size

interface BitmapTransformation {
    fun cacheKey(): String

    suspend fun transform(input: Bitmap, size: Size): Bitmap
}
