package time

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A moment or a span of time, in seconds: e.g. when a user info was retrieved. */
@Parcelize
data class TimeValue(val seconds: Int) : Comparable<TimeValue>, Parcelable {
    override fun compareTo(other: TimeValue): Int = seconds.compareTo(other.seconds)

    operator fun minus(other: TimeValue): TimeValue = TimeValue(seconds - other.seconds)
}

/** A span of hours. */
class CommonTime(val hours: Int) {
    val millis: Long get() = hours * 3_600_000L
}

/** A span of [seconds]. */
fun time(seconds: Int = 0): TimeValue = TimeValue(seconds)
