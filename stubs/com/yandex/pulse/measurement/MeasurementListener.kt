// Stand-in for the metrics library (the maker's, not fetched): the listener of process measurements.
package com.yandex.pulse.measurement

interface MeasurementListener {
    /** A CPU measurement of [process]: its ticks and the time (ms) now and at the previous measurement. */
    fun onCpuMeasurement(process: String?, previousTicks: Long, ticks: Long, timestamp: Long, previousTimestamp: Long, state: MeasurementState?)

    /** The process's memory in bytes. */
    fun onMemoryMeasurement(bytes: Long)

    /** A measurement of another kind, which is not made here. */
    fun onOtherMeasurement(value: Int)
}
