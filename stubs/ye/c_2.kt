// Stand-in for the metrics library (the maker's, not fetched): the listener of process measurements.
package ye

interface c_2 {
    /** A CPU measurement of [process]: its ticks and the time (ms) now and at the previous measurement. */
    fun a(process: String?, previousTicks: Long, ticks: Long, timestamp: Long, previousTimestamp: Long, state: g_2?)

    /** The process's memory in bytes. */
    fun b(bytes: Long)

    fun c(value: Int)
}
