// Stand-in for the metrics library (the maker's, not fetched): the service that measures this process
// and hands each measurement to the registered listeners.
package com.yandex.pulse

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.yandex.pulse.measurement.MeasurementListener
import java.io.File

object PulseService {
    private val registrant = MeasurementRegistrant()

    @JvmStatic
    fun getMeasurementRegistrant(): MeasurementRegistrant = registrant
}

/**
 * Once a listener is added, measures this process every [PERIOD_MS] on the main looper: its CPU ticks
 * and resident memory, read from /proc/self. The first measurement is the start the next ones are
 * measured from; the state (foreground, charging) is not known here, so it is null.
 */
class MeasurementRegistrant {
    private val listeners = LinkedHashSet<MeasurementListener>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var previous: Pair<Long, Long>? = null
    private val timer = object : Runnable {
        override fun run() {
            measure()
            handler.postDelayed(this, PERIOD_MS)
        }
    }

    /** Adds a listener, and starts the timer if it is not running. */
    fun addListener(listener: MeasurementListener) = synchronized(this) {
        listeners.add(listener).also { if (!handler.hasCallbacks(timer)) handler.post(timer) }
    }

    /** Removes a listener; with none left the timer stops, and the next start measures anew. */
    fun removeListener(listener: MeasurementListener) = synchronized(this) {
        listeners.remove(listener).also {
            if (listeners.isEmpty()) {
                handler.removeCallbacks(timer)
                previous = null
            }
        }
    }

    private fun measure() {
        val stat = File("/proc/self/stat").readText().substringAfterLast(") ").split(' ')
        val ticks = stat[11].toLong() + stat[12].toLong() // utime and stime, fields 14 and 15
        val memoryBytes = File("/proc/self/status").readLines().first { it.startsWith("VmRSS:") }.split(Regex("\\s+"))[1].toLong() * 1024
        val now = ticks to SystemClock.elapsedRealtime()
        val last = synchronized(this) { previous.also { previous = now } } ?: return
        for (listener in synchronized(this) { listeners.toList() }) {
            listener.onCpuMeasurement(Application.getProcessName(), last.first, now.first, now.second, last.second, null)
            listener.onMemoryMeasurement(memoryBytes)
        }
    }

    private companion object {
        const val PERIOD_MS = 60_000L
    }
}
