/*
 * Holds the hardware readings gathered by HardwareInfoProvider and exposes them through getters, a
 * string-keyed map and a debug string. maxFreq, ramBytes and refreshRate carry -1 when their
 * reading failed.
 */
package app.device

class DeviceHardwareParams(
    private val cpuCount: Int,
    private val maxFreq: Int,
    private val tickPerSec: Long,
    private val ramBytes: Long,
    private val memoryClass: Int,
    private val refreshRate: Int,
) {

    fun getCpuCount(): Int {
        return cpuCount
    }

    fun getMaxFreq(): Int = maxFreq

    fun getMemoryClass(): Int {
        return memoryClass
    }

    fun getRamBytes(): Long {
        return ramBytes
    }

    /**
     * Keys are snake_case. tickPerSec and refreshRate have no getters, so this map and toString
     * are the only ways those two values leave the object.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "cpu_count" to cpuCount,
            "max_freq" to maxFreq,
            "tick_per_sec" to tickPerSec,
            "ram_bytes" to ramBytes,
            "memory_class" to memoryClass,
            "refresh_rate" to refreshRate,
        )
    }

    override fun toString(): String {
        return "DeviceHardwareParams(" +
                "cpuCount=$cpuCount" +
                ", maxFreq=$maxFreq" +
                ", tickPerSec=$tickPerSec" +
                ", ram=$ramBytes" +
                ", memoryClass=$memoryClass" +
                ", refreshRate=$refreshRate" +
                "')"
    }
}
