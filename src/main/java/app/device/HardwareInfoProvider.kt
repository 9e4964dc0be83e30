/*
 * Gathers CPU, memory, clock-tick and display readings into a DeviceHardwareParams and derives a
 * PerformanceClass tier from them. Each result is cached in a plain field for the life of the
 * process. After the first call, later calls return the cached object whatever context or params
 * they pass. getPerformanceInfo takes its inputs from the params built by readHardwareParams.
 */
package app.device

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.system.Os
import android.system.OsConstants

import java.io.File
import java.io.RandomAccessFile
import java.util.Locale

import kotlin.math.ceil

import performance.AndroidPerformanceClassProvider

object HardwareInfoProvider {

    private var cachedParams: DeviceHardwareParams? = null
    private var cachedPerfClass: DevicePerformance? = null

    @SuppressLint("NewApi")
    fun readHardwareParams(context: Context): DeviceHardwareParams {

        cachedParams?.let { return it }

        /** CPU info **/
        val cpuCount = Runtime.getRuntime().availableProcessors()
        // Sums each core's maximum frequency in MHz (the file holds kHz, hence the division by
        // 1000) and counts the cores that reported one.
        var maxFreq = 0
        var freqCount = 0
        for (i in 0 until cpuCount) {
            val filePath = String.format(
                Locale.ENGLISH,
                "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq",
                i
            )
            // A core without a readable file (an offline core, or a host without cpufreq) reports
            // no value.
            if (!File(filePath).canRead()) continue
            RandomAccessFile(filePath, "r").use {
                it.readLine()?.run {
                    maxFreq += this.toInt() / 1000
                    freqCount++
                }
            }
        }
        // Averages over the reporting cores and rounds up. For example, cores at 1800 and 2401 MHz
        // give ceil(4201 / 2.0) = 2101. If no core reports, the result is -1.
        maxFreq = if (freqCount == 0) -1 else ceil(maxFreq / freqCount.toFloat()).toInt()
        /** Memory info **/
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryClass = activityManager.memoryClass
        var ramSize: Long = -1
        // If reading totalMem fails, ramSize stays at -1, and the tier rule below treats -1 as
        // enough RAM.
        try {
            val info = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(info)
            ramSize = info.totalMem
        } catch (ignored: Exception) {
            // nothing to do
        }
        val tickPerSec = Os.sysconf(OsConstants._SC_CLK_TCK)

        val refreshRate = DisplayUtils.getRefreshRate(context)

        return DeviceHardwareParams(
            cpuCount,
            maxFreq,
            tickPerSec,
            ramSize,
            memoryClass,
            refreshRate
        ).also {
            cachedParams = it
        }
    }

    @SuppressLint("NewApi")
    internal fun getPerformanceInfo(hwParams: DeviceHardwareParams, context: Context): DevicePerformance {

        cachedPerfClass?.let { return it }

        // The first gate needs at least 4 cores, a memory class above 100, and either more than 4
        // cores or an average max frequency that is unknown or above 1250 MHz. Failing the gate
        // gives Turtle.
        val performanceClass: PerformanceClass = if (hwParams.getCpuCount() >= 4
            && hwParams.getMemoryClass() > 100
            && (hwParams.getCpuCount() > 4 || hwParams.getMaxFreq() == -1 || hwParams.getMaxFreq() > 1250)
        ) {
            // 3221225472 bytes is exactly 3 GiB. Unknown RAM (-1) also passes this check.
            if (hwParams.getRamBytes() == -1L || hwParams.getRamBytes() >= 3221225472L) { // 3 GB
                // Rocket needs 8 or more cores, a memory class above 160, and a frequency that is
                // unknown or above 2055 MHz. For example, 8 cores, class 192 and 2100 MHz with 4
                // GiB give Rocket, while the same device with 6 cores gives Normal.
                if (hwParams.getCpuCount() >= 8
                    && hwParams.getMemoryClass() > 160
                    && (hwParams.getMaxFreq() == -1 || hwParams.getMaxFreq() > 2055)
                ) PerformanceClass.Rocket else PerformanceClass.Normal
            } else {
                PerformanceClass.Turtle
            }
        } else {
            PerformanceClass.Turtle
        }
        // The platform class is read once here and cached together with the tier.
        return DevicePerformance(performanceClass, AndroidPerformanceClassProvider.from(context).getClassForCategorization())
            .also {
                cachedPerfClass = it
            }
    }
}
