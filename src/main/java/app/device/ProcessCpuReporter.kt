/*
 * Listens to process measurements and records CPU time and memory for a single named process into
 * histograms. CPU samples go to a charging or a non-charging histogram depending on the
 * measurement state, and memory is recorded in megabytes. The histograms are created lazily on
 * first use. computeCpuTime turns the tick and timestamp deltas between two measurements into
 * milliseconds through CpuTime.fromTicks.
 */
package app.device

import com.yandex.pulse.histogram.Histograms
import com.yandex.pulse.measurement.MeasurementListener
import com.yandex.pulse.measurement.MeasurementState
import com.yandex.pulse.metrics.ClockTicks
import com.yandex.pulse.processcpu.CpuTime
import java.util.concurrent.TimeUnit

internal class ProcessCpuReporter(
    private val histogramName: String,
    private val processName: String,
    isForeground: Boolean
) : MeasurementListener {
    /**
     * Covers 10 ms up to 500,000 ms (500 s) for a foreground reporter or 10,000,000 ms for a
     * background one, in 100 buckets. Being lazy, it is created only when the first non-charging
     * sample arrives.
     */
    private val cpuHistogram by lazy {
        Histograms.customTimes(
            "Cpu.ProcessMain.$histogramName",
            10L,
            if (isForeground) 500000L else 10000000L,
            TimeUnit.MILLISECONDS,
            100
        )
    }
    private val chargingCpuHistogram by lazy {
        Histograms.customTimes(
            "Cpu.ProcessMain.Charging.$histogramName",
            10L,
            if (isForeground) 500000L else 10000000L,
            TimeUnit.MILLISECONDS,
            100
        )
    }
    /**
     * Samples are megabytes from onMemoryMeasurement, ranging from 1 to 4000 in 100 buckets.
     */
    private val memoryHistogram by lazy {
        Histograms.customCount(
            "Memory.ProcessMain.$histogramName",
            1,
            4000,
            100
        )
    }

    /**
     * The processName parameter shadows the property, which is why the check below uses
     * this.processName.
     */
    override fun onCpuMeasurement(
        processName: String?,
        previousTicks: Long,
        ticks: Long,
        measurementTimestamp: Long,
        previousMeasurementTimestamp: Long,
        measurementState: MeasurementState?
    ) {
        // Measurements for other processes are dropped. A null processName never matches, because
        // the property is non-null.
        if (processName != this.processName) {
            return
        }
        val cpuTime = computeCpuTime(
            previousTicks,
            ticks,
            measurementTimestamp,
            previousMeasurementTimestamp,
            measurementState
        )
        // A null state counts as not charging and goes to the regular histogram.
        if (measurementState != null && measurementState.isCharging) {
            chargingCpuHistogram.addTime(
                cpuTime,
                TimeUnit.MILLISECONDS
            )
        } else {
            cpuHistogram.addTime(cpuTime, TimeUnit.MILLISECONDS)
        }
    }

    override fun onMemoryMeasurement(bytes: Long) {
        // Integer division truncates twice. For example, 5,500,000 bytes becomes 5371 KiB and then
        // 5 MiB, and anything under 1 MiB becomes 0, which is below the histogram's minimum of 1.
        memoryHistogram.addSample((bytes / 1024 / 1024).toInt())
    }

    /**
     * Calls to onOtherMeasurement are ignored.
     */
    override fun onOtherMeasurement(value: Int) {}

    /**
     * The companion's state is shared by all instances. computeCpuTime takes the deltas as ticks
     * minus previousTicks and measurementTimestamp minus previousMeasurementTimestamp, derives the
     * foreground flag from the state, and uses a clock rate that is read only once.
     */
    companion object {
        /**
         * Being lazy, ClockTicks is queried on the first CPU computation and the value is reused
         * for later ones.
         */
        private val ticksPerSecond = lazy {
            ClockTicks.ticksPerSecond()
        }

        private fun readTicksPerSecond() = ticksPerSecond.value

        /**
         * CPU time in milliseconds
         */
        fun computeCpuTime(
            previousTicks: Long,
            ticks: Long,
            measurementTimestamp: Long,
            previousMeasurementTimestamp: Long,
            measurementState: MeasurementState?
        ): Long = CpuTime.fromTicks(
            ticks - previousTicks,
            measurementTimestamp - previousMeasurementTimestamp,
            CpuTime.isForeground(measurementState),
            readTicksPerSecond()
        )
    }
}
