// Stand-in for the metrics library (the maker's, not fetched): CPU time from process ticks.
package com.yandex.pulse.processcpu

import com.yandex.pulse.measurement.MeasurementState

object CpuTime {
    /** Whether the process was in the foreground (null: unknown); it does not change the CPU time here. */
    @JvmStatic
    fun isForeground(state: MeasurementState?): Boolean? = state?.isForeground

    /** CPU ms for [ticks] at [ticksPerSecond], at most the [timeMs] that passed on every core. */
    @JvmStatic
    fun fromTicks(ticks: Long, timeMs: Long, foreground: Boolean?, ticksPerSecond: Long): Long =
        minOf(ticks * 1000 / ticksPerSecond, timeMs * Runtime.getRuntime().availableProcessors())
}
