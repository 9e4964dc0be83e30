package time

/** A moment or a span of time, in seconds. */
typealias TimeValue = h3.u

/** A span of hours. */
class CommonTime(val hours: Int) {
    val millis: Long get() = hours * 3_600_000L
}

/** A span of [seconds]. */
fun time(seconds: Int = 0): TimeValue = TimeValue(seconds)
