// Stand-in for the metrics library (the maker's, not fetched): the clock tick rate of /proc counters.
package com.yandex.pulse.metrics

object ClockTicks {
    /** Linux gives /proc times in USER_HZ, 100 a second on every ABI. */
    @JvmStatic
    fun ticksPerSecond(): Long = 100L
}
