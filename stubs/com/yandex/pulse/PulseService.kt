// Stand-in for the metrics library (the maker's, not fetched): the service that measures processes
// and hands each measurement to the registered listeners.
package com.yandex.pulse

import ye.c_2
import ye.g_2

object PulseService {
    private val registrant = MeasurementRegistrant()

    @JvmStatic
    fun getMeasurementRegistrant(): MeasurementRegistrant = registrant
}

class MeasurementRegistrant {
    private val listeners = LinkedHashSet<c_2>()
    private val previous = mutableMapOf<String, Pair<Long, Long>>()

    /** Adds a listener. */
    fun b(listener: c_2) = synchronized(this) { listeners.add(listener) }

    /** Removes a listener. */
    fun a(listener: c_2) = synchronized(this) { listeners.remove(listener) }

    /**
     * A measurement of [process]: the CPU [ticks] it used so far, at [timestamp] (ms), its memory and
     * its state. The first of a process is the start the next ones are measured from.
     */
    fun measure(process: String, ticks: Long, timestamp: Long, memoryBytes: Long, state: g_2?) {
        val last = synchronized(this) { previous.put(process, ticks to timestamp) } ?: return
        for (listener in synchronized(this) { listeners.toList() }) {
            listener.a(process, last.first, ticks, timestamp, last.second, state)
            listener.b(memoryBytes)
        }
    }
}
