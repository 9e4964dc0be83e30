package app.device

import com.yandex.pulse.metrics.o0_2
import com.yandex.pulse.processcpu.e_2
import java.util.concurrent.TimeUnit
import xe.j_2
import ye.c_2
import ye.g_2

internal class ProcessCpuReporter(
    private val histogramName: String,
    private val processName: String,
    isForeground: Boolean
) : c_2 {
    /**
     * Created lazily, so a histogram exists only after its first report. The range starts at 10
     * ms, and the upper bound is 500000 ms in the foreground and 10000000 ms otherwise, over 100
     * buckets.
     */
    private val cpuHistogram by lazy {
        j_2.k(
            "Cpu.ProcessMain.$histogramName",
            10L,
            if (isForeground) 500000L else 10000000L,
            TimeUnit.MILLISECONDS,
            100
        )
    }
    private val chargingCpuHistogram by lazy {
        j_2.k(
            "Cpu.ProcessMain.Charging.$histogramName",
            10L,
            if (isForeground) 500000L else 10000000L,
            TimeUnit.MILLISECONDS,
            100
        )
    }
    private val memoryHistogram by lazy {
        j_2.i(
            "Memory.ProcessMain.$histogramName",
            1,
            4000,
            100
        )
    }

    override fun a(
        processName: String?,
        previousTicks: Long,
        ticks: Long,
        measurementTimestamp: Long,
        mPreviousMeasurementTimestamp: Long,
        measurementState: g_2?
    ) {
        // Only measurements for the process named at construction are recorded. All other
        // processes are ignored.
        if (processName != this.processName) {
            return
        }
        val cpuTime = computeCpuTime(
            previousTicks,
            ticks,
            measurementTimestamp,
            mPreviousMeasurementTimestamp,
            measurementState
        )
        // A null state always records into cpuHistogram.
        if (measurementState != null && measurementState.b) {
            chargingCpuHistogram.f(
                cpuTime,
                TimeUnit.MILLISECONDS
            )
        } else {
            cpuHistogram.f(cpuTime, TimeUnit.MILLISECONDS)
        }
    }

    override fun b(bytes: Long) {
        // Integer division gives whole MiB, for example 5767168 bytes becomes 5. Anything under 1
        // MiB becomes 0.
        memoryHistogram.a((bytes / 1024 / 1024).toInt())
    }

    /**
     * Calls to c are ignored.
     */
    override fun c(value: Int) {}

    companion object {
        /**
         * Read once per process and shared by every instance.
         */
        private val ticksPerSecond = lazy {
            o0_2.ticksPerSecond()
        }

        private fun readTicksPerSecond() = ticksPerSecond.value

        /**
         * CPU time in milliseconds
         */
        fun computeCpuTime(
            previousTicks: Long,
            ticks: Long,
            measurementTimestamp: Long,
            mPreviousMeasurementTimestamp: Long,
            measurementState: g_2?
        ): Long = e_2.c(
            ticks - previousTicks,
            measurementTimestamp - mPreviousMeasurementTimestamp,
            e_2.g(measurementState),
            readTicksPerSecond()
        )
    }
}
