// Stand-in for the metrics library (the maker's, not fetched): CPU time from process ticks.
package com.yandex.pulse.processcpu

import ye.g_2

object e_2 {
    /** Whether the process was in the foreground (null: unknown); it does not change the CPU time here. */
    @JvmStatic
    fun g(state: g_2?): Boolean? = state?.a

    /** CPU ms for [ticks] at [ticksPerSecond], at most the [timeMs] that passed on every core. */
    @JvmStatic
    fun c(ticks: Long, timeMs: Long, foreground: Boolean?, ticksPerSecond: Long): Long =
        minOf(ticks * 1000 / ticksPerSecond, timeMs * Runtime.getRuntime().availableProcessors())
}
