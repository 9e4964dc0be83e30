package h3

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A moment, in seconds: when a user info was retrieved; also a span of seconds (time.TimeValue). */
@Parcelize
data class u(val seconds: Int) : Comparable<u>, Parcelable {
    override fun compareTo(other: u): Int = seconds.compareTo(other.seconds)

    operator fun minus(other: u): u = u(seconds - other.seconds)
}
