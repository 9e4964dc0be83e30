package h3

/** A moment, in seconds: when a user info was retrieved; also a span of seconds (time.TimeValue). */
data class u(val seconds: Int) : Comparable<u> {
    override fun compareTo(other: u): Int = seconds.compareTo(other.seconds)

    operator fun minus(other: u): u = u(seconds - other.seconds)
}
