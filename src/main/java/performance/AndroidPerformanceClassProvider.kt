package performance

import android.content.Context
import android.os.Build

/** The performance class Android declares for the device. */
class AndroidPerformanceClassProvider private constructor() {

    /** The media performance class (Build.VERSION_CODES of the level met), 0 when none or before Android 12. */
    fun getClassForCategorization(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.VERSION.MEDIA_PERFORMANCE_CLASS else 0

    companion object {
        fun from(@Suppress("UNUSED_PARAMETER") context: Context) = AndroidPerformanceClassProvider()
    }
}
